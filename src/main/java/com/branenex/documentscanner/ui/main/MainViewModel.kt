/*
 * Drives the folder screen. Each operation except resetState launches a coroutine in
 * viewModelScope, waits for a FileOperations call, and posts a FolderState wrapping the result to
 * a single event LiveData exposed by getEvents(). Every result shares that one stream, so
 * observers tell outcomes apart by FolderState subtype. resetState() sets Idle directly, without a
 * coroutine.
 */
package com.branenex.documentscanner.ui.main

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.branenex.documentscanner.state.FolderState
import com.branenex.documentscanner.utils.FileOperations
import com.branenex.documentscanner.utils.SingleLiveEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainViewModel (application: Application) : AndroidViewModel(application){
    private val events = SingleLiveEvent<FolderState>()
    fun getEvents(): LiveData<FolderState> = events

    fun createPdf(context: Context, folderPath: String){
        viewModelScope.launch {
            val pdf = FileOperations.createPdfAndSaveFromMain(context, folderPath)
            // The PdfCreated event is posted one second after the file call returns, and
            // deleteFolder uses the same one-second wait.
            delay(1000)
            events.value = FolderState.PdfCreated(pdf)
        }
    }

    fun deleteFolder(context: Context,folderPath: String){
        viewModelScope.launch {
            val result = FileOperations.deleteFolder(context,folderPath)
            delay(1000)
            events.value = FolderState.Deleted(result)
        }
    }

    fun loadImages(){
        viewModelScope.launch {
            val foldersList = FileOperations.queryAppFolderOnDevice(
                getApplication<Application>()
            )
            events.value = FolderState.ImagesLoaded(foldersList)
        }
    }

    /**
     * Runs the same image query as ImagesViewModel.loadImages but posts FolderImagesLoaded, which
     * keeps it distinct from the folder list that loadImages() posts as ImagesLoaded.
     */
    fun loadImagesFromFolder(folderPath: String){
        viewModelScope.launch {
            val imagesList = FileOperations.queryImagesOnDevice(
                getApplication<Application>(),folderPath
            )
            events.value = FolderState.FolderImagesLoaded(imagesList)
        }
    }

    fun renameFolder(context: Context, folderPath: String, folderNewName:String){
        viewModelScope.launch {
            val result = FileOperations.renameFolder(context, folderPath,folderNewName)
            // Waits five seconds, longer than the one-second waits elsewhere. If the view model is
            // cleared in that time, the Renamed event is dropped even though the rename call has
            // already returned.
            delay(5000)
            events.value = FolderState.Renamed(result)
        }
    }

    fun resetState(){
        events.value = FolderState.Idle
    }
}
