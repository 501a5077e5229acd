package com.branenex.documentscanner.state

import com.branenex.documentscanner.model.Image
import java.io.File

/**
 * Results that ImagesViewModel sends to the images of one folder.
 */
sealed class ImagesState {
    /** A null or empty list means the folder has nothing left to show. */
    class ImagesLoaded(val images: List<Image>?) : ImagesState()
    object ImagesCleared : ImagesState()
    /** A null file means the PDF could not be written. */
    class PdfCreated(val pdfFile: File?) : ImagesState()
}
