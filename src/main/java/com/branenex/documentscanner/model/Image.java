/*
 * Holds one image as an immutable record of its id, file path and metadata strings, plus two
 * mutable selection flags, and passes it between Android components as a Parcelable. writeToParcel
 * and ImageCreator.createFromParcel must handle the nine fields in the same order, with each
 * boolean stored as an int. equals and hashCode cover all nine fields, including both flags, so
 * calling setSelected or setSelectedInPreview changes the result of both.
 */
package com.branenex.documentscanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Image implements Parcelable {

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<Image> CREATOR = new ImageCreator();
    private final long id;
    private final String path;
    private final String name;
    private final String size;
    private final String width;
    private final String height;
    private final String date;
    /**
     * Only the two flags are non-final, and they are the only state the setters change after
     * construction.
     */
    private boolean selected;
    private boolean selectedInPreview;

    /**
     * width and height are the only strings not passed through Intrinsics.checkNotNullParameter
     * here. hashCode counts any null field as 0.
     */
    public Image(long id, String path, String name, String size, String width, String height, String date, boolean selected, boolean selectedInPreview) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(size, "size");
        Intrinsics.checkNotNullParameter(date, "date");
        this.id = id;
        this.path = path;
        this.name = name;
        this.size = size;
        this.width = width;
        this.height = height;
        this.date = date;
        this.selected = selected;
        this.selectedInPreview = selectedInPreview;
    }

    // Default-argument constructor: bits 0x80 and 0x100 of the mask fall back to false for the two flags.
    public Image(long id, String path, String name, String size, String width, String height, String date, boolean selected, boolean selectedInPreview, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bits 0x80 and 0x100 are read. For example, a mask of 384 sets both flags to false
        // whatever values were passed, while a mask of 128 keeps the passed selectedInPreview.
        this(id, path, name, size, width, height, date, (defaultsMask & 128) != 0 ? false : selected, (defaultsMask & 256) != 0 ? false : selectedInPreview);
    }

    public final String getPath() {
        return this.path;
    }

    public final String getDate() {
        return this.date;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the stored path unchanged, and ImageIndicatorAdapter hands this string to Glide as
     * the load source.
     */
    public final String getImageUri() {
        return path;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Image) {
                Image image = (Image) other;
                // Intrinsics.areEqual treats two nulls as equal, so two Images whose width and
                // height are both null can still match.
                if (this.id == image.id && Intrinsics.areEqual(this.path, image.path) && Intrinsics.areEqual(this.name, image.name) && Intrinsics.areEqual(this.size, image.size) && Intrinsics.areEqual(this.width, image.width) && Intrinsics.areEqual(this.height, image.height) && Intrinsics.areEqual(this.date, image.date) && this.selected == image.selected && this.selectedInPreview == image.selectedInPreview) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Folds the nine fields in declaration order as h = h * 31 + field, counting each null
        // string as 0 and each flag as 1 or 0. For example, an id of 1 starts the chain at 1 * 31
        // = 31.
        int hashCode = Long.hashCode(this.id) * 31;
        String path = this.path;
        int hashCode2 = (hashCode + (path != null ? path.hashCode() : 0)) * 31;
        String name = this.name;
        int hashCode3 = (hashCode2 + (name != null ? name.hashCode() : 0)) * 31;
        String size = this.size;
        int hashCode4 = (hashCode3 + (size != null ? size.hashCode() : 0)) * 31;
        String width = this.width;
        int hashCode5 = (hashCode4 + (width != null ? width.hashCode() : 0)) * 31;
        String height = this.height;
        int hashCode6 = (hashCode5 + (height != null ? height.hashCode() : 0)) * 31;
        String date = this.date;
        int hashCode7 = (hashCode6 + (date != null ? date.hashCode() : 0)) * 31;
        int selectedHash = this.selected ? 1 : 0;
        int hashCode8 = (hashCode7 + selectedHash) * 31;
        int selectedInPreviewHash = this.selectedInPreview ? 1 : 0;
        return hashCode8 + selectedInPreviewHash;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final boolean isSelectedInPreview() {
        return this.selectedInPreview;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setSelectedInPreview(boolean selectedInPreview) {
        this.selectedInPreview = selectedInPreview;
    }

    public String toString() {
        return "Image(id=" + this.id + ", path=" + this.path + ", name=" + this.name + ", size=" + this.size + ", width=" + this.width + ", height=" + this.height + ", date=" + this.date + ", selected=" + this.selected + ", selectedInPreview=" + this.selectedInPreview + ")";
    }

    /**
     * The write order here is the read order in createFromParcel, so reordering either side shifts
     * every later field. The flags argument is not used.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeLong(this.id);
        parcel.writeString(this.path);
        parcel.writeString(this.name);
        parcel.writeString(this.size);
        parcel.writeString(this.width);
        parcel.writeString(this.height);
        parcel.writeString(this.date);
        parcel.writeInt(this.selected ? 1 : 0);
        parcel.writeInt(this.selectedInPreview ? 1 : 0);
    }

    public static final class ImageCreator implements Creator<Image> {
        @Override
        public final Image createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Arguments are evaluated left to right, which matches the write order. A null string
            // read for path, name, size or date fails the constructor's null check, while a null
            // width or height passes through.
            return new Image(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readInt() != 0);
        }

        @Override
        public final Image[] newArray(int size) {
            return new Image[size];
        }
    }
}
