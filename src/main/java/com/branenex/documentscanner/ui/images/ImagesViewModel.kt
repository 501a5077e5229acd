/*
 * Exposes image-screen results as ImagesState values through one event LiveData. clearImages sets
 * a state directly, while the other actions launch a coroutine in viewModelScope that calls
 * FileOperations and then posts the outcome. Observers only get the read-only LiveData from
 * getEvents(), so only this class can set values.
 */
package com.branenex.documentscanner.ui.images

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.branenex.documentscanner.state.ImagesState
import com.branenex.documentscanner.utils.FileOperations
import com.branenex.documentscanner.utils.SingleLiveEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ImagesViewModel (application: Application) : AndroidViewModel(application){
    private val events = SingleLiveEvent<ImagesState>()
    fun getEvents(): LiveData<ImagesState> = events

    fun createPdf(context: Context, imagesPathList: ArrayList<String>, name: String? = null){
        viewModelScope.launch {
            val pdf = FileOperations.createPdfAndSave(context, imagesPathList, name)
            // Holds the PdfCreated event back for one second after the file call returns. If the
            // view model is cleared during this wait, viewModelScope is cancelled and the event is
            // never posted.
            delay(1000)
            events.value = ImagesState.PdfCreated(pdf)
        }
    }

    fun loadImages(folderPath: String){
        viewModelScope.launch {
            val imagesList = FileOperations.queryImagesOnDevice(
                getApplication<Application>(),folderPath
            )
            events.value = ImagesState.ImagesLoaded(imagesList)
        }
    }

    fun clearImages(){
        events.value = ImagesState.ImagesCleared
    }
}
