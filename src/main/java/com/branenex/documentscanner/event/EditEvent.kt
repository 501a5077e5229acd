package com.branenex.documentscanner.event

import android.content.IntentSender
import com.branenex.documentscanner.state.MainAction

/**
 * Results of the edit screen's work, observed by EditFragment.
 */
sealed class EditEvent {
    object ImageUpdatedEvent : EditEvent()
    object ImageSavedEvent : EditEvent()
    /** The system asks the user to confirm the action through intentSender. */
    class ErrorEvent(val intentSender: IntentSender, val action: MainAction) : EditEvent()
    object DeletedAllEvent : EditEvent()
}
