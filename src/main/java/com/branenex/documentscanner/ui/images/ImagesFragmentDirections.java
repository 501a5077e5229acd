/*
 * Builds the navigation action from the images screen to the picture browser. The private factory
 * constructor leaves the static factory as the only entry point. toPictureBrowserAction wraps a
 * start position and an Image array in a NavDirections object. That object packs them into a
 * Bundle and gives the navigation action id.
 */
package com.branenex.documentscanner.ui.images;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.branenex.documentscanner.R;
import com.branenex.documentscanner.model.Image;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class ImagesFragmentDirections {

    public static final class ActionFactory {
        private ActionFactory() { }

        public final NavDirections toPictureBrowserAction( int extraImagePosition,
                             Image[] extraImageList) {
            Intrinsics.checkNotNullParameter(extraImageList, "extraImageList");
            return new ActionImagesToPictureBrowser(extraImagePosition, extraImageList);
        }
    }

    /**
     * The single shared factory; its constructor is private, so no other instance can be made.
     */
    public static final ActionFactory factory = new ActionFactory();

    private static final class ActionImagesToPictureBrowser implements NavDirections {

        private final int extraImagePosition;
        private final Image[] extraImageList;

        public ActionImagesToPictureBrowser(final int extraImagePosition,
                                                      final Image[] extraImageList) {
            Intrinsics.checkNotNullParameter(extraImageList, "extraImageList");
            this.extraImagePosition = extraImagePosition;
            this.extraImageList = extraImageList;
        }

        @Override
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            bundle.putInt("extra.image.position", this.extraImagePosition);
            // putParcelableArray takes a Parcelable[], so Image must be Parcelable for this array
            // to be stored.
            bundle.putParcelableArray("extra.image.list", this.extraImageList);
            return bundle;
        }

        @Override
        public int getActionId() {
            return R.id.action_imagesFragment_to_pictureBrowserFragment;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ActionImagesToPictureBrowser) {
                    ActionImagesToPictureBrowser otherAction = (ActionImagesToPictureBrowser)other;
                    // Intrinsics.areEqual on arrays calls equals, which compares references, so
                    // two actions holding equal-content but distinct arrays are not equal.
                    if (this.extraImagePosition == otherAction.extraImagePosition && Intrinsics.areEqual(this.extraImageList, otherAction.extraImageList)) {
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
            int position = this.extraImagePosition;
            Image[] list = this.extraImageList;
            // Example: position 2 with a list whose Arrays.hashCode is h gives 2 * 31 + h = 62 +
            // h.
            return position * 31 + (list != null ? Arrays.hashCode(list) : 0);
        }

        @Override
        public String toString() {
            return "ActionImagesFragmentToPictureBrowserFragment(extraImagePosition=" + this.extraImagePosition + ", extraImageList=" + Arrays.toString(this.extraImageList) + ")";
        }
    }
}
