/*
 * Holds the two navigation arguments for the picture browser and rebuilds them from a Bundle.
 * fromBundle reads "extra.image.position", falling back to 0, and requires "extra.image.list" to
 * be both present and non-null, casting each parcelable to Image. equals, hashCode and toString
 * are written out by hand.
 */
package com.branenex.documentscanner.ui.details

import android.os.Bundle
import androidx.navigation.NavArgs
import com.branenex.documentscanner.model.Image
import java.util.Arrays

class PictureBrowserFragmentArgs(
  val extraImagePosition: Int,
  val extraImageList: Array<Image>
) : NavArgs {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PictureBrowserFragmentArgs) return false
    if (this.extraImagePosition != other.extraImagePosition) return false
    if (this.extraImageList != other.extraImageList) return false
    return true
  }

  override fun hashCode(): Int {
    var result = extraImagePosition
    // Combines the two fields; for position 2 this is 62 plus the array's content hash.
    result = (31 * result) + Arrays.hashCode(extraImageList)
    return result
  }

  override fun toString(): String {
    return "PictureBrowserFragmentArgs(extraImagePosition=" + extraImagePosition + ", extraImageList=" + Arrays.toString(extraImageList) + ")"
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PictureBrowserFragmentArgs {
      // Uses this class's loader so the Image parcelables can be read back.
      bundle.classLoader = PictureBrowserFragmentArgs::class.java.classLoader
      var extraImagePosition : Int
      if (bundle.containsKey("extra.image.position")) {
        extraImagePosition = bundle.getInt("extra.image.position")
      } else {
        // With no position given, the browser opens on the first image.
        extraImagePosition = 0
      }
      // Kept apart from the null check below, so an absent key and a key holding null give
      // different messages.
      if (!bundle.containsKey("extra.image.list")) {
        throw IllegalArgumentException("Required argument \"extra.image.list\" is missing and does not have an android:defaultValue")
      }
      var extraImageList : Array<Image>
      val __extraImageList = bundle.getParcelableArray("extra.image.list")
      if (__extraImageList != null) {
        // Each element is cast, so an element that is not an Image throws ClassCastException.
        extraImageList = __extraImageList.map { it as Image }.toTypedArray()
      } else {
        throw IllegalArgumentException("Argument \"extra.image.list\" is marked as non-null but was passed a null value.")
      }
      return PictureBrowserFragmentArgs(extraImagePosition, extraImageList)
    }
  }

}
