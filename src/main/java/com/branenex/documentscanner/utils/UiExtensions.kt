/*
 * Groups small extension helpers for views, dialogs, the soft keyboard, toasts and grid sizing,
 * plus a lookup from page-size names to print media sizes. They share no state; each one acts only
 * on its receiver and arguments. The button helpers are meant to run inside the builder lambda of
 * showAlert, which applies them before it creates and shows the dialog.
 */
package com.branenex.documentscanner.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.print.PrintAttributes.MediaSize
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

fun <T : RecyclerView> T.removeItemDecorations(){
    // Always removes index 0, because each removal shifts the rest down and lowers
    // itemDecorationCount; the loop ends when none remain, and does nothing if there were none.
    while (itemDecorationCount > 0){
        removeItemDecorationAt(0)
    }
}

// Show alert dialog

fun Context.showAlert(@StyleRes themeResId: Int = 0, dialogBuilder: (MaterialAlertDialogBuilder.() -> Unit)) {
    MaterialAlertDialogBuilder(this, themeResId).apply {
        setCancelable(false)
        // Runs after setCancelable(false), so the lambda can override it; otherwise back press and
        // outside touches are ignored, and the lambda must add a button that closes the dialog.
        dialogBuilder()
        create()
        show()
    }
}

fun showToast(context: Context, message: CharSequence?) =
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

fun Context.calculateNoOfColumns(): Int {
    val displayMetrics = this.resources.displayMetrics
    // Width in dp divided by 500 gives the column count with a floor of 2: 1080px at density 2.75
    // is about 393dp, giving 0.79 and so 2; 3200px at density 1 gives 6.4, truncated to 6.
    val dpWidth = displayMetrics.widthPixels / displayMetrics.density
    val columnWidth = 500
    val noOfColumnCount = dpWidth / columnWidth
    return if (noOfColumnCount < 2) 2 else noOfColumnCount.toInt()
}

fun Context.dismissKeyboard(currentFocusView: View?) {
    // A null view does nothing, so no system service is fetched.
    currentFocusView?.let {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(it.windowToken,
            InputMethodManager.RESULT_UNCHANGED_SHOWN)
    }
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun View.makeGone() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

/**
 * The ArrayList constructor copies the elements, so later changes to the result leave the source
 * list untouched.
 */
fun <T> List<T>.toArrayList(): ArrayList<T> = ArrayList(this)

fun MaterialAlertDialogBuilder.addNegativeButton(text: String = "No",
                                              handleClick: ((DialogInterface) -> Unit) = { it.dismiss() }) {
    // Adapts the two-argument platform listener to a one-argument handler and drops the button
    // index; the default handler only dismisses.
    setNegativeButton(text) { dialog, _ ->
        handleClick(dialog)
    }
}

fun MaterialAlertDialogBuilder.addPositiveButton(text: String = "Yes",
                                              handleClick: ((DialogInterface) -> Unit) = { it.dismiss() }) {
    setPositiveButton(text) { dialog, _ ->
        handleClick(dialog)
    }
}

@SuppressLint("ClickableViewAccessibility")
fun EditText.onRightDrawableClicked(onClicked: ((view: EditText) -> Unit)) {
    this.setOnTouchListener { v, event ->
        var hasConsumed = false
        if (v is EditText) {
            // totalPaddingRight covers the right drawable and its padding, so x in that strip
            // counts as a drawable touch. Every event there is consumed so the cursor does not
            // move, but the callback fires only on ACTION_UP; touches elsewhere return false and
            // editing works as usual.
            if (event.x >= v.width - v.totalPaddingRight) {
                if (event.action == MotionEvent.ACTION_UP) {
                    onClicked(this)
                }
                hasConsumed = true
            }
        }
        hasConsumed
    }
}

fun Context.showKeyboard(editText: EditText) {
    // Focus comes first so the keyboard has a target; SHOW_IMPLICIT with zero hide flags toggles
    // the keyboard for this window.
    editText.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .toggleSoftInputFromWindow(editText.applicationWindowToken,
            InputMethodManager.SHOW_IMPLICIT, 0)
}

fun String.pdfPageSize(): MediaSize {
    // Matching is exact and case-sensitive, so "a4" or any unlisted name falls back to ISO_A1.
    return when (this) {
        "A1" -> MediaSize.ISO_A1
        "A2" -> MediaSize.ISO_A2
        "A3" -> MediaSize.ISO_A3
        "A4" -> MediaSize.ISO_A4
        "A5" -> MediaSize.ISO_A5
        "A6" -> MediaSize.ISO_A6
        "A7" -> MediaSize.ISO_A7
        "A8" -> MediaSize.ISO_A8
        "A9" -> MediaSize.ISO_A9
        "A10" -> MediaSize.ISO_A10
        "B1" -> MediaSize.ISO_B1
        "B2" -> MediaSize.ISO_B2
        "B3" -> MediaSize.ISO_B3
        "B4" -> MediaSize.ISO_B4
        "B5" -> MediaSize.ISO_B5
        "B6" -> MediaSize.ISO_B6
        "B7" -> MediaSize.ISO_B7
        "B8" -> MediaSize.ISO_B8
        "B9" -> MediaSize.ISO_B9
        "B10" -> MediaSize.ISO_B10
        "C1" -> MediaSize.ISO_C1
        "C2" -> MediaSize.ISO_C2
        "C3" -> MediaSize.ISO_C3
        "C4" -> MediaSize.ISO_C4
        "C5" -> MediaSize.ISO_C5
        "C6" -> MediaSize.ISO_C6
        "C7" -> MediaSize.ISO_C7
        "C8" -> MediaSize.ISO_C8
        "C9" -> MediaSize.ISO_C9
        "C10" -> MediaSize.ISO_C10
        "NA GOVT LETTER" -> MediaSize.NA_GOVT_LETTER
        "NA LETTER" -> MediaSize.NA_LETTER
        "NA LEGAL" -> MediaSize.NA_LEGAL
        "NA JUNIOR LEGAL" -> MediaSize.NA_JUNIOR_LEGAL
        "NA LEDGER" -> MediaSize.NA_LEDGER
        "NA TABLOID" -> MediaSize.NA_TABLOID
        "NA INDEX 3X5" -> MediaSize.NA_INDEX_3X5
        "NA INDEX 4X6" -> MediaSize.NA_INDEX_4X6
        "NA INDEX 5X8" -> MediaSize.NA_INDEX_5X8
        "NA MONARCH" -> MediaSize.NA_MONARCH
        "NA QUARTO" -> MediaSize.NA_QUARTO
        "NA FOOLSCAP" -> MediaSize.NA_FOOLSCAP
        else -> MediaSize.ISO_A1
    }
}

fun EditText.placeCursorToEnd() {
    // Puts the cursor after the last character; empty text places it at 0.
    this.setSelection(this.text.length)
}
