/*
 * Wraps Android storage-permission checks and Navigation component calls in one object, so
 * fragments can check read access, ask for storage access and move between screens by handing over
 * a View. Each navigate method finds the NavController from the given view, so that view must sit
 * inside a hierarchy hosted by a navigation host.
 */
package com.branenex.documentscanner.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.branenex.documentscanner.R
import com.branenex.documentscanner.model.Image
import com.branenex.documentscanner.ui.images.ImagesFragmentDirections
import com.branenex.documentscanner.ui.main.MainFragmentDirections

object ScannerNavigation {

    private fun Context.hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Only PNG maps to "png"; JPEG, WEBP and any other format all fall to the else branch, so WEBP
     * yields "jpg".
     */
    fun getFileExtension(format: Bitmap.CompressFormat) = when (format) {
        Bitmap.CompressFormat.PNG -> "png"
        else -> "jpg"
    }

    fun hasReadStoragePermission(context: Context): Boolean {
        return context.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    fun requestStoragePermissions(fragment: Fragment, requestCode: Int) {
        // Requests read and write together under one requestCode; the outcome comes back to the
        // fragment's permission result callback with that same code.
        fragment.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
    }

    fun navigateToImages(view: View, imageList: ArrayList<Image>, position: Int) {
        // The list is copied into an array because the generated directions take an array
        // argument; position is passed through unchanged.
        val directions = ImagesFragmentDirections.factory.toPictureBrowserAction(position, imageList.toTypedArray())
        Navigation.findNavController(view).navigate(directions)

    }

    fun navigateToImageUris(view: View, imagesUriList: List<String>) {
        val directions = MainFragmentDirections.factory.toEditFragmentAction(imagesUriList.toTypedArray())
        Navigation.findNavController(view).navigate(directions)

    }

    fun navigateToFolderDetails(view: View, imageFolderPath: String) {
        // Uses a raw action id and a string key instead of generated directions, so the target
        // destination must read its argument under exactly this key.
        Navigation.findNavController(view).navigate(R.id.actionDetails,
                bundleOf("extra.image.folder.path" to imageFolderPath))
    }

    fun navigateUp(view: View) {
        Navigation.findNavController(view).navigateUp()
    }
}
