/*
 * Describes a folder of images through seven mutable, nullable fields and passes it between
 * Android components as a Parcelable. No field is null-checked, so an instance can be built empty
 * and filled in later through the setters, with incrementNumberOfPics raising the count one step
 * at a time. writeToParcel and ImageFolderCreator.createFromParcel must keep the same field order.
 * equals and hashCode cover all seven fields, so any setter call changes both results.
 */
package com.branenex.documentscanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ImageFolder implements Parcelable {

    public static final Creator<ImageFolder> CREATOR = new ImageFolderCreator();
    /**
     * id is a boxed Long so that it can be null, and the parcel format keeps that null apart from
     * a real value of 0.
     */
    private Long id;
    private String path;
    private String folderName;
    private String firstPic;
    private int numberOfPics;
    private String date;
    private String time;

    public ImageFolder() {
        // 127 sets the bits 1 through 64, so every argument passed alongside it is replaced,
        // leaving all references null and numberOfPics at 0.
        this(null, null, null, null, 0, null, null, 127, null);
    }

    public ImageFolder(Long id, String path, String folderName, String firstPic, int numberOfPics, String date, String time) {
        this.id = id;
        this.path = path;
        this.folderName = folderName;
        this.firstPic = firstPic;
        this.numberOfPics = numberOfPics;
        this.date = date;
        this.time = time;
    }

    // Default-argument constructor: each set bit of the mask replaces the matching argument with null or 0.
    public ImageFolder(Long id, String path, String folderName, String firstPic, int numberOfPics, String date, String time, int defaultsMask, DefaultConstructorMarker marker) {
        // For example, mask 6 (bits 2 and 4) nulls path and folderName but keeps id, firstPic,
        // numberOfPics, date and time.
        this((defaultsMask & 1) != 0 ? null : id, (defaultsMask & 2) != 0 ? null : path, (defaultsMask & 4) != 0 ? null : folderName, (defaultsMask & 8) != 0 ? null : firstPic, (defaultsMask & 16) != 0 ? 0 : numberOfPics, (defaultsMask & 32) != 0 ? null : date, (defaultsMask & 64) != 0 ? null : time);
    }

    public final void incrementNumberOfPics() {
        // No bound is checked, so past Integer.MAX_VALUE the int wraps to Integer.MIN_VALUE.
        this.numberOfPics++;
    }

    public final String getDate() {
        return this.date;
    }

    public int describeContents() {
        return 0;
    }

    public final String getFirstPic() {
        return this.firstPic;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ImageFolder) {
                ImageFolder imageFolder = (ImageFolder) other;
                // areEqual compares the boxed id by value, so two distinct Long objects holding
                // the same number match.
                if (Intrinsics.areEqual(this.id, imageFolder.id) && Intrinsics.areEqual(this.path, imageFolder.path) && Intrinsics.areEqual(this.folderName, imageFolder.folderName) && Intrinsics.areEqual(this.firstPic, imageFolder.firstPic) && this.numberOfPics == imageFolder.numberOfPics && Intrinsics.areEqual(this.date, imageFolder.date) && Intrinsics.areEqual(this.time, imageFolder.time)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        Long id = this.id;
        // timeHash stays 0 when time is null, which matches how the other null fields are counted.
        int timeHash = 0;
        int hashCode = (id != null ? id.hashCode() : 0) * 31;
        String path = this.path;
        int hashCode2 = (hashCode + (path != null ? path.hashCode() : 0)) * 31;
        String folderName = this.folderName;
        int hashCode3 = (hashCode2 + (folderName != null ? folderName.hashCode() : 0)) * 31;
        String firstPic = this.firstPic;
        // numberOfPics enters the chain as its raw int value rather than through a hash call.
        int hashCode4 = (((hashCode3 + (firstPic != null ? firstPic.hashCode() : 0)) * 31) + this.numberOfPics) * 31;
        String date = this.date;
        int hashCode5 = (hashCode4 + (date != null ? date.hashCode() : 0)) * 31;
        String time = this.time;
        if (time != null) {
            timeHash = time.hashCode();
        }
        return hashCode5 + timeHash;
    }

    public final String getFolderName() {
        return this.folderName;
    }

    public final Long getId() {
        return this.id;
    }

    public final int getNumberOfPics() {
        return this.numberOfPics;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getTime() {
        return this.time;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setFirstPic(String firstPic) {
        this.firstPic = firstPic;
    }

    public final void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String toString() {
        return "ImageFolder(id=" + this.id + ", path=" + this.path + ", folderName=" + this.folderName + ", firstPic=" + this.firstPic + ", numberOfPics=" + this.numberOfPics + ", date=" + this.date + ", time=" + this.time + ")";
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        Long id = this.id;
        // A presence marker comes before the id: 1 followed by the long value, or 0 alone when id
        // is null.
        if (id != null) {
            parcel.writeInt(1);
            parcel.writeLong(id.longValue());
        } else {
            parcel.writeInt(0);
        }
        // writeString also records null, so each of these fields may read back as null.
        parcel.writeString(this.path);
        parcel.writeString(this.folderName);
        parcel.writeString(this.firstPic);
        parcel.writeInt(this.numberOfPics);
        parcel.writeString(this.date);
        parcel.writeString(this.time);
    }

    public static final class ImageFolderCreator implements Creator<ImageFolder> {
        @Override
        public final ImageFolder createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // The marker int is read first, and the long is read only when the marker is non-zero.
            // The remaining reads follow the write order exactly.
            return new ImageFolder(parcel.readInt() != 0 ? Long.valueOf(parcel.readLong()) : null, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readString(), parcel.readString());
        }

        @Override
        public final ImageFolder[] newArray(int size) {
            return new ImageFolder[size];
        }
    }
}
