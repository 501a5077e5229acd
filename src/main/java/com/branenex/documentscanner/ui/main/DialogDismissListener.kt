/*
 * Shared button handler that dismisses whichever dialog it is attached to.
 */
package com.branenex.documentscanner.ui.main

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
