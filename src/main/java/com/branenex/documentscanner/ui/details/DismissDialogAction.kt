/*
 * Implements a dialog click action that only dismisses the dialog, shared through a single
 * instance.
 */
package com.branenex.documentscanner.ui.details

import android.content.DialogInterface

internal class DismissDialogAction private constructor() : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }

    companion object {
        val instance = DismissDialogAction()
    }
}
