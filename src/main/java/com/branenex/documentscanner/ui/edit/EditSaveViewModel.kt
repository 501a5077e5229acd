package com.branenex.documentscanner.ui.edit

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.branenex.documentscanner.event.EditEvent
import com.branenex.documentscanner.model.ImageQuality
import com.branenex.documentscanner.utils.FileOperations
import ja.burhanrashid52.photoeditor.PhotoEditor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EditSaveViewModel(application: Application) : AndroidViewModel(application) {

    private val _saveState = MutableLiveData<EditEvent>()
    val saveState: LiveData<EditEvent> get() = _saveState

    fun saveFilesInFolder(
        photoEditorList: ArrayList<PhotoEditor>,
        documentQuality: ImageQuality,
        folderName: String,
    ) {
        viewModelScope.launch {
            // Each editor gets its own save call; only the last page's save reports, so observers
            // see one ImageSavedEvent once the pages are written. Failures and an empty list emit
            // nothing.
            photoEditorList.forEach { editor ->
                FileOperations.saveImageWithEditor(
                    getApplication(),
                    editor,
                    folderName,
                    photoEditorList.last(),
                    documentQuality
                ) { isLastPage ->
                    if (isLastPage) {
                        // Once the last page's save succeeds, prepare storage and report after a short pause
                        viewModelScope.launch {
                            FileOperations.clearCache(getApplication())
                            delay(2000L)
                            // viewModelScope runs on the main thread, so setting value directly is
                            // allowed. If the ViewModel is cleared during the delay, the event is
                            // never set.
                            _saveState.value = EditEvent.ImageSavedEvent
                        }
                    }
                }
            }
        }
    }
}
