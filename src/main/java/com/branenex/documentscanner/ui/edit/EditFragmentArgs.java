/*
 * Wraps the single required navigation argument, an array of image URI strings, and rebuilds it
 * from a Bundle through the Companion. fromBundle throws IllegalArgumentException when the key is
 * missing or maps to null.
 */
package com.branenex.documentscanner.ui.edit;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class EditFragmentArgs implements NavArgs {
    /**
     * Built through the public marker constructor because Companion's no-argument constructor is
     * private.
     */
    public static final Companion Companion = new Companion(null);
    private final String[] extraImageUriList;

    public EditFragmentArgs(String[] extraImageUriList) {
        Intrinsics.checkNotNullParameter(extraImageUriList, "extraImageUriList");
        this.extraImageUriList = extraImageUriList;
    }

    public static final EditFragmentArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    public final String[] getExtraImageUriList() {
        return this.extraImageUriList;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof EditFragmentArgs) {
                EditFragmentArgs editFragmentArgs = (EditFragmentArgs) other;
                // Arrays do not override equals, so this compares references: two args holding
                // separate arrays with the same strings are not equal.
                if (Intrinsics.areEqual(this.extraImageUriList, editFragmentArgs.extraImageUriList)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String[] uriList = this.extraImageUriList;
        // Arrays.hashCode hashes the array's contents, so two args with equal strings share a hash
        // even when equals rejects them.
        return uriList != null ? Arrays.hashCode(uriList) : 0;
    }

    public String toString() {
        return "EditFragmentArgs(extraImageUriList=" + Arrays.toString(this.extraImageUriList) + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final EditFragmentArgs fromBundle(Bundle bundle) {
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            // Set before any read so that values in the bundle are unparcelled with this class's
            // loader.
            bundle.setClassLoader(EditFragmentArgs.class.getClassLoader());
            // Checking the key first separates a missing argument from one stored as null, and
            // each case gets its own message.
            if (!bundle.containsKey("extraImageUriList")) {
                throw new IllegalArgumentException("Required argument \"extraImageUriList\" is missing and does not have an android:defaultValue");
            }
            String[] stringArray = bundle.getStringArray("extraImageUriList");
            if (stringArray != null) {
                return new EditFragmentArgs(stringArray);
            }
            throw new IllegalArgumentException("Argument \"extraImageUriList\" is marked as non-null but was passed a null value.");
        }
    }
}
