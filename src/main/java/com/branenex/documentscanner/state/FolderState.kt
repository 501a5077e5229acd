package com.branenex.documentscanner.state

import android.content.IntentSender
import com.branenex.documentscanner.model.Image
import com.branenex.documentscanner.model.ImageFolder
import java.io.File

/**
 * Results that MainViewModel sends to the folder list. The set is closed, so MainFragment handles
 * every case without an else branch.
 */
sealed class FolderState {
    class ImagesLoaded(val folders: List<ImageFolder>) : FolderState()
    object Idle : FolderState()
    class ConfirmDelete(val intentSender: IntentSender, val action: MainAction) : FolderState()
    class Renamed(val success: Boolean) : FolderState()
    /** A null file means the PDF could not be written. */
    class PdfCreated(val pdfFile: File?) : FolderState()
    class Deleted(val success: Boolean) : FolderState()
    /** The images of one folder, loaded to be shared. */
    class FolderImagesLoaded(val images: List<Image>) : FolderState()
}
