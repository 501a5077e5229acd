/*
 * Builds the navigation action from the main screen to the edit screen. The only way to reach it
 * is the static factory, whose constructor is private. toEditFragmentAction wraps an array of
 * image URI strings in a NavDirections. That object puts the array into a Bundle and returns the
 * action id.
 */
package com.branenex.documentscanner.ui.main;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.branenex.documentscanner.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class MainFragmentDirections {

    public static final class ActionFactory {
        private ActionFactory() { }

        public final NavDirections toEditFragmentAction(String[] extraImageUriList) {
            Intrinsics.checkNotNullParameter(extraImageUriList, "extraImageUriList");
            return new ActionToEditFragment(extraImageUriList);
        }
    }

    /**
     * The only factory instance, since ActionFactory cannot be constructed elsewhere.
     */
    public static final ActionFactory factory = new ActionFactory();

    private static final class ActionToEditFragment implements NavDirections {

        private final String[] extraImageUriList;
        public ActionToEditFragment(final String[] extraImageUriList) {
            Intrinsics.checkNotNullParameter(extraImageUriList, "extraImageUriList");
            this.extraImageUriList = extraImageUriList;
        }

        @Override
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            // The array is stored under the fixed key "extraImageUriList", and any reader of these
            // arguments must use that key.
            bundle.putStringArray("extraImageUriList", this.extraImageUriList);
            return bundle;
        }

        @Override
        public int getActionId() {
            return R.id.action_mainFragment_to_editFragment;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ActionToEditFragment) {
                    ActionToEditFragment otherAction = (ActionToEditFragment)other;
                    // equals on arrays compares references, so only actions holding the very same
                    // array instance are equal here.
                    if (Intrinsics.areEqual(this.extraImageUriList, otherAction.extraImageUriList)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            String[] uriList = this.extraImageUriList;
            // Hashes the array contents; for example, an empty array gives Arrays.hashCode of an
            // empty array, which is 1.
            return uriList != null ? Arrays.hashCode(uriList) : 0;
        }

        @Override
        public String toString() {
            return "ActionMainFragmentToEditFragment(extraImageUriList=" + Arrays.toString(this.extraImageUriList) + ")";
        }
    }
}
