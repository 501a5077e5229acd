/*
 * Keeps scanned pages as JPEG files in per-document folders under the app's picture directory,
 * lists those folders and images through MediaStore, and turns them into PDF files under
 * Documents. queryImagesOnDevice is the shared lookup: the folder PDF export, folder deletion and
 * folder rename all start from its list of image paths. Renaming copies every image into a new
 * folder and then runs the same deletion path, which removes each image, then the directory. After
 * files are written or removed, broadcastScanFile or scanMediaFile notifies the media scanner so
 * later MediaStore queries reflect the change. Disk and query work runs on Dispatchers.IO.
 */
package com.branenex.documentscanner.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import android.provider.MediaStore.Images
import android.provider.MediaStore.Images.Media
import android.util.Log
import androidx.preference.PreferenceManager
import com.branenex.documentscanner.R
import com.branenex.documentscanner.model.Image
import com.branenex.documentscanner.model.ImageFolder
import com.branenex.documentscanner.model.ImageQuality
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.SaveSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

object FileOperations {

    /**
     * Returns the target PDF path in Documents/<app name>, creating that directory first; the file
     * itself is not created here.
     */
    private fun buildPdfFile(context: Context?, pdfName: String? = null): File {
        val documentsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
        val directory = File(documentsPath, context?.getString(R.string.app_name))
        ensureDirectory(directory)

        // A requested name is used only when no file with it exists yet, so an existing PDF is
        // never overwritten by name.
        return if (pdfName != null) {
            val file = File(directory, "$pdfName.pdf")
            if (!file.exists()) {
                file
            } else {
                // take(1) yields a one-element list, so the file name contains its brackets, as in
                // <millis>_[42].pdf.
                File(directory, "${System.currentTimeMillis()}_${(0..9999).shuffled().take(1)}.pdf")
            }
        } else {
            File(directory, "${System.currentTimeMillis()}_${(0..9999).shuffled().take(1)}.pdf")
        }
    }

    /**
     * Asks the media scanner to index a path; the result arrives asynchronously in the callback,
     * after this method has returned.
     */
    private fun scanMediaFile(context: Context, file: File?) {
        // API 28 and below scan only the given file.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            MediaScannerConnection.scanFile(context, arrayOf(file?.path), null) { path, uri ->
                Log.e("FileOperations", "reScan, Path: $path and Uri: $uri")
            }
        } else {
            // Rescan the whole app folder and drop the media entry of a scanned path whose file is gone
            val path = Environment.getExternalStorageDirectory().path + "/" + context.getString(R.string.app_name)
            // The callback runs once for each scanned path, with a null uri when the scan failed.
            MediaScannerConnection.scanFile(context, arrayOf(path), null) { p, uri ->
                Log.e("FileOperations", "reScan, Path: $p and Uri: $uri")
                if (uri != null && !File(p).exists()) context.contentResolver.delete(uri, null, null)
            }
        }
    }

    /**
     * Deletes the external cache directory together with everything in it; when external storage
     * is unavailable externalCacheDir is null and nothing happens.
     */
    suspend fun clearCache(context: Context) {
        withContext(Dispatchers.IO) {
            context.externalCacheDir?.deleteRecursively()
        }
    }

    /**
     * Builds a unique JPEG path under <root>/<app name>/<folderName>, creating both directory
     * levels; only the path is returned, and callers write the file.
     */
    fun createImageFile(context: Context, folderName: String): File {
        // API 30 and above use the public Pictures directory; API 29 and below use the storage
        // root.
        val rootImagePath = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
        } else {
            Environment.getExternalStorageDirectory().path
        }

        val rootDirectory = File(rootImagePath, context.getString(R.string.app_name))
        ensureDirectory(rootDirectory)

        val folderDirectory = File(rootDirectory, folderName)
        ensureDirectory(folderDirectory)

        val fileExtension = ScannerNavigation.getFileExtension(Bitmap.CompressFormat.JPEG)
        // The millisecond time plus a random 0..9999 suffix keeps names distinct when several
        // pages are created within the same millisecond.
        return File(folderDirectory, "${System.currentTimeMillis()}_${(0..9999).shuffled().take(1)}.$fileExtension")
    }

    /**
     * Writes one PDF page per image path, in list order, and returns the file; any exception along
     * the way is logged and turns into a null result.
     */
    suspend fun createPdfAndSave(context: Context?, imagePaths: ArrayList<String>, pdfName: String?): File? {
        return try {
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            // The page size and margin switch come from default shared preferences, so settings
            // screens that write these keys change the output.
            val pageSize = defaultSharedPreferences.getString("list_preference_pdf_size", "A1")
            val isMarginEnabled = defaultSharedPreferences.getBoolean("switch_pdf_margin", false)

            withContext(Dispatchers.IO) {
                // Margins are given in mils, so 100 means 0.1 inch on each side when the switch is
                // on, and 0 otherwise.
                val printAttributes = PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMediaSize(pageSize?.pdfPageSize() ?: PrintAttributes.MediaSize.ISO_A1)
                    .setMinMargins(
                        PrintAttributes.Margins(
                            if (isMarginEnabled) 100 else 0,
                            if (isMarginEnabled) 100 else 0,
                            if (isMarginEnabled) 100 else 0,
                            if (isMarginEnabled) 100 else 0
                        )
                    )
                    .build()

                val filePdf = buildPdfFile(context, pdfName)
                val outputStream = FileOutputStream(filePdf)
                val printedPdfDocument = PrintedPdfDocument(context, printAttributes)

                try {
                    // Page numbers are the list indexes, so the first image becomes page 0.
                    imagePaths.forEachIndexed { index, path ->
                        val imageBitmap = BitmapFactory.decodeFile(path)
                        // startPage(index) takes its size from printAttributes, so every page gets
                        // the configured media size whatever the image dimensions are.
                        val pageInfo = printedPdfDocument.startPage(index)
                        val canvas = pageInfo.canvas
                        val paint = Paint()
                        // A white fill under the bitmap keeps any uncovered or transparent area
                        // white instead of empty.
                        paint.setColor(Color.WHITE)
                        canvas?.drawPaint(paint)
                        // The bitmap is drawn unscaled from the top-left corner, one bitmap pixel
                        // per canvas unit.
                        canvas?.drawBitmap(imageBitmap, 0f, 0f, null)
                        printedPdfDocument.finishPage(pageInfo)
                        // Recycling right after the page is finished means only one decoded image
                        // is held in memory at a time.
                        imageBitmap.recycle()
                    }

                    // The document must be written before it is closed.
                    printedPdfDocument.writeTo(outputStream)
                } finally {
                    // Both are closed when a page fails too, the stream first: closing a document
                    // with an unfinished page throws.
                    outputStream.close()
                    printedPdfDocument.close()
                }

                filePdf
            }
        } catch (e: Exception) {
            // Exceptions from the IO block also arrive here, so a failed page or write returns
            // null to the caller.
            e.printStackTrace()
            Log.e("FileOperations", "message ${e.message}")
            Log.e("FileOperations", "cause ${e.cause}")
            null
        }
    }

    /**
     * Builds a PDF from every image that queryImagesOnDevice finds directly in folderPath, always
     * under a generated file name.
     */
    suspend fun createPdfAndSaveFromMain(context: Context, folderPath: String?): File? {
        return try {
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            // The default here is "Image Full Size", not the "A1" default that createPdfAndSave
            // uses, so the two exports can differ when the preference is unset.
            val pageSize = defaultSharedPreferences.getString("list_preference_pdf_size", "Image Full Size")
            val isMarginEnabled = defaultSharedPreferences.getBoolean("switch_pdf_margin", false)

            withContext(Dispatchers.IO) {
                // The query sorts by DATE_MODIFIED descending, so the most recently modified image
                // becomes page 0.
                val imagePaths = queryImagesOnDevice(context, folderPath).map { it.imageUri }.toArrayList()

                val printAttributes = PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMediaSize(pageSize?.pdfPageSize() ?: PrintAttributes.MediaSize.ISO_A1)
                    .setMinMargins(
                        PrintAttributes.Margins(
                            if (isMarginEnabled) 100 else 0,
                            if (isMarginEnabled) 100 else 0,
                            if (isMarginEnabled) 100 else 0,
                            if (isMarginEnabled) 100 else 0
                        )
                    )
                    .build()

                val filePdf = buildPdfFile(context)
                val outputStream = FileOutputStream(filePdf)
                val printedPdfDocument = PrintedPdfDocument(context, printAttributes)

                try {
                    imagePaths.forEachIndexed { index, path ->
                        val imageBitmap = BitmapFactory.decodeFile(path)
                        // With "Image Full Size", each page is sized to its own bitmap, e.g. a
                        // 1200x1600 image gives a 1200x1600 page that the unscaled drawBitmap
                        // fills exactly.
                        val pageInfo = if (pageSize == "Image Full Size") {
                            val pageInfo =
                                PdfDocument.PageInfo.Builder(imageBitmap.width, imageBitmap.height, index).create()
                            printedPdfDocument.startPage(pageInfo)
                        } else {
                            printedPdfDocument.startPage(index)
                        }
                        val canvas = pageInfo.canvas
                        val paint = Paint()
                        paint.setColor(Color.WHITE)
                        canvas?.drawPaint(paint)
                        canvas?.drawBitmap(imageBitmap, 0f, 0f, null)
                        printedPdfDocument.finishPage(pageInfo)
                        imageBitmap.recycle()
                    }

                    printedPdfDocument.writeTo(outputStream)
                } finally {
                    outputStream.close()
                    printedPdfDocument.close()
                }

                filePdf
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("FileOperations", "message ${e.message}")
            Log.e("FileOperations", "cause ${e.cause}")
            null
        }
    }

    /**
     * Removes a document folder: each indexed image is deleted one by one, then the directory
     * tree, and the scanner is notified only when the tree deletion succeeds.
     */
    suspend fun deleteFolder(context: Context, folderPath: String): Boolean {
        return withContext(Dispatchers.IO) {
            val allImages = queryImagesOnDevice(context, folderPath)
            allImages.forEach {
                deleteImage(context, it)
            }
            val folderFile = File(folderPath)
            // This also removes any files in the folder that the MediaStore query did not return.
            val success = folderFile.deleteRecursively()
            // The result is produced on the main dispatcher after the notifications are sent.
            withContext(Dispatchers.Main) {
                if (success) {
                    broadcastScanFile(context, folderFile)
                    scanMediaFile(context, folderFile)
                    true
                } else false
            }
        }
    }

    /**
     * Returns whether File.delete succeeded; the scan broadcast is sent in either case, so
     * MediaStore can also drop entries for files that are already gone.
     */
    fun deleteImage(context: Context, image: Image): Boolean {
        val file = File(image.imageUri)
        val success = file.delete()
        broadcastScanFile(context, file)
        return success
    }

    /**
     * mkdirs also creates missing parents; its result is not checked, so a directory that cannot
     * be created only shows up when a file is later written into it.
     */
    fun ensureDirectory(dir: File) {
        if (!dir.exists()) dir.mkdirs()
    }

    /**
     * Groups the app's indexed images into one ImageFolder per parent directory, in the order
     * given by the stored folder sort preference.
     */
    suspend fun queryAppFolderOnDevice(context: Context): ArrayList<ImageFolder> {
        val baseFolders = ArrayList<ImageFolder>()
        val folderPaths = ArrayList<String>()
        withContext(Dispatchers.IO) {
            val collection = Images.Media.EXTERNAL_CONTENT_URI

            val columns = arrayOf(
                Media.DATA,
                Media.DISPLAY_NAME,
                Media.BUCKET_DISPLAY_NAME,
                Media.BUCKET_ID,
                Media.DATE_ADDED
            )
            // RELATIVE_PATH exists only from API 29; earlier versions match the app name against
            // the full DATA path instead.
            val (selection, args) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Media.RELATIVE_PATH + " like ? " to
                        arrayOf("%${context.getString(R.string.app_name)}%")
            } else {
                Media.DATA + " like ? " to
                        arrayOf("%${context.getString(R.string.app_name)}%")
            }
            val cursor = context.contentResolver.query(
                collection,
                columns,
                selection,
                args,
                AppPreferences.INSTANCE.folderSortOrder
            )
            try {
                cursor?.moveToFirst()
                // An empty result leaves baseFolders empty; the finally block still closes the
                // cursor.
                if (cursor!!.count == 0) return@withContext
                do {
                    val folder = ImageFolder()
                    val folderName = cursor.getString(
                        cursor.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME)
                    )
                    val folderId = cursor.getLong(cursor.getColumnIndex(Media.BUCKET_ID))
                    val dateAdded = cursor.getLong(cursor.getColumnIndex(Media.DATE_ADDED))

                    val date: String
                    val time: String
                    @SuppressLint("SimpleDateFormat") val simpleDateFormat =
                        SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH)
                    @SuppressLint("SimpleDateFormat") val simpleTimeFormat =
                        SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)

                    // DATE_ADDED is stored in seconds, while SimpleDateFormat.format expects
                    // milliseconds.
                    date = simpleDateFormat.format(dateAdded * 1000L)
                    time = simpleTimeFormat.format(dateAdded * 1000L)

                    val firstPic: String? =
                        cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA))

                    // Folder path is the image path cut right after the bucket name
                    val folderPath = firstPic?.substring(
                        0,
                        firstPic.indexOf(folderName + "/")
                    ) + folderName + "/"

                    // The first row seen for a path creates the folder entry, and later rows only
                    // update it, so a folder with 3 images yields one entry on which
                    // incrementNumberOfPics was called three times.
                    if (!folderPaths.contains(folderPath)) {
                        folderPaths.add(folderPath)
                        folder.id = folderId
                        folder.path = folderPath
                        folder.folderName = folderName
                        folder.date = date
                        folder.time = time
                        folder.firstPic = firstPic
                        folder.incrementNumberOfPics()
                        baseFolders.add(folder)
                    } else {
                        // Each later row overwrites firstPic, so the stored image ends up being
                        // the folder's last row in sort order.
                        for (i in baseFolders.indices) {
                            if (baseFolders[i].path.equals(folderPath)) {
                                baseFolders[i].firstPic = firstPic
                                baseFolders[i].incrementNumberOfPics()
                            }
                        }
                    }
                } while (cursor.moveToNext())
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
        }
        return baseFolders
    }

    /**
     * Returns the images whose parent directory is exactly folderPath, newest modification first;
     * rows without a SIZE value are left out.
     */
    suspend fun queryImagesOnDevice(context: Context, folderPath: String?): List<Image> {
        val images = mutableListOf<Image>()
        withContext(Dispatchers.IO) {
            val collection = Images.Media.EXTERNAL_CONTENT_URI

            val columns = arrayOf(
                Images.Media._ID,
                Images.Media.DATA,
                Images.Media.DISPLAY_NAME,
                Images.Media.SIZE,
                Images.Media.MIME_TYPE,
                Images.Media.WIDTH,
                Images.Media.HEIGHT,
                Images.Media.DATE_MODIFIED
            )

            // File drops a trailing separator, so "/x/Scan1/" and "/x/Scan1" both compare equal to
            // an image's parentFile.
            val folder = folderPath?.let { File(it) }
            context.contentResolver.query(
                collection, columns, Media.DATA + " like ? ",
                arrayOf("%$folderPath%"),
                "${Images.Media.DATE_MODIFIED} DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(cursor.getColumnIndex(Images.Media._ID))
                    val dataPath = cursor.getString(cursor.getColumnIndex(Images.Media.DATA))
                    // Only the folder's own images: like also matches other folders whose path merely
                    // contains it (it ignores case, and "_" stands for any character).
                    if (dataPath?.let { File(it).parentFile } != folder) continue
                    val displayName = cursor.getString(cursor.getColumnIndex(Images.Media.DISPLAY_NAME))
                    val size = cursor.getString(cursor.getColumnIndex(Images.Media.SIZE))
                    val width = cursor.getString(cursor.getColumnIndex(Images.Media.WIDTH))
                    val height = cursor.getString(cursor.getColumnIndex(Images.Media.HEIGHT))
                    val date = cursor.getString(cursor.getColumnIndex(Images.Media.DATE_MODIFIED))

                    // A row whose SIZE column is null adds no Image.
                    size?.let {
                        images.add(
                            Image(
                                id, dataPath, displayName,
                                size, width, height, date, false, false
                            )
                        )
                    }
                }
                cursor.close()
            }
        }
        return images
    }

    /**
     * Moves a folder's images into a folder named newFolderName; each copy gets a fresh generated
     * name, so the original file names are not kept.
     */
    suspend fun renameFolder(context: Context, oldFolderPath: String, newFolderName: String): Boolean {
        val images = queryImagesOnDevice(context, oldFolderPath)
        try {
            // The first copy that throws ends the loop and the rename fails, keeping the old folder.
            images.forEach {
                // createImageFile also creates the new folder on the first pass; copyTo does not
                // overwrite, so a name clash throws and ends the loop.
                val newFile = createImageFile(context, newFolderName)
                File(it.imageUri).copyTo(newFile)
                scanMediaFile(context, newFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        // The old folder is deleted only once every image is copied.
        return deleteFolder(context, oldFolderPath)
    }

    /**
     * Writes the editor's content to a new JPEG in folderName at the chosen quality and calls
     * onDone only after the save succeeds.
     */
    @SuppressLint("MissingPermission")
    fun saveImageWithEditor(
        context: Context,
        photoEditor: PhotoEditor,
        folderName: String,
        lastPhotoEditor: PhotoEditor?,
        documentQuality: ImageQuality,
        onDone: (Boolean) -> Unit
    ) {
        val file = createImageFile(context, folderName)
        try {
            // The enum maps to JPEG quality steps of 25, from LOW at 25 up to MAX at 100.
            val quality = when (documentQuality) {
                ImageQuality.LOW -> 25
                ImageQuality.MEDIUM -> 50
                ImageQuality.REGULAR -> 75
                ImageQuality.MAX -> 100
            }
            val saveSettings = SaveSettings.Builder()
                .setClearViewsEnabled(true)
                .setTransparencyEnabled(true)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setCompressQuality(quality)
                .build()

            // Saving runs asynchronously; on failure it is only logged, so onDone is never called,
            // and the path from createImageFile stays unwritten.
            photoEditor.saveAsFile(file.absolutePath, saveSettings, object : PhotoEditor.OnSaveListener {
                override fun onFailure(exception: java.lang.Exception) {
                    Log.e("FileOperations", "onFailure  photoEditor.saveAsFile $exception")
                }

                override fun onSuccess(imagePath: String) {
                    // True means lastPhotoEditor is the same instance as photoEditor.
                    val isLastPage = lastPhotoEditor == photoEditor
                    onDone(isLastPage)
                    // The scan broadcast is sent after onDone, so the caller's callback runs
                    // before the media scanner is told about the file.
                    broadcastScanFile(context, file)
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the media scanner, through a broadcast with a file Uri, to rescan a single file, which
     * adds or removes its MediaStore entry to match the disk.
     */
    fun broadcastScanFile(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(file)
        context.sendBroadcast(intent)
    }
}
