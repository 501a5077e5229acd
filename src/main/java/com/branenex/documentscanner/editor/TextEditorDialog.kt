package com.branenex.documentscanner.editor

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.branenex.documentscanner.R

/**
 * Dialog that writes or edits a text for the editor: an input field, colour swatches that also
 * colour the input, and Done. Done reports a non-empty text with its colour and closes the dialog.
 */
class TextEditorDialog : DialogFragment() {

    interface TextEditorCallback {
        fun onTextEditorDone(inputText: String, colorCode: Int)
    }

    private var callback: TextEditorCallback? = null

    fun setTextEditorCallback(callback: TextEditorCallback) {
        this.callback = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.editor_text_dialog, container, false)
        var colorCode = requireArguments().getInt(EXTRA_COLOR_CODE)
        val input = view.findViewById<EditText>(R.id.editor_text_input)
        input.setText(requireArguments().getString(EXTRA_INPUT_TEXT))
        input.setTextColor(colorCode)
        input.requestFocus()
        addColorSwatches(view.findViewById(R.id.editor_text_colors), colorCode) { color ->
            colorCode = color
            input.setTextColor(color)
        }
        view.findViewById<View>(R.id.editor_text_done).setOnClickListener {
            val inputText = input.text.toString()
            if (inputText.isNotEmpty()) {
                callback?.onTextEditorDone(inputText, colorCode)
            }
            dismiss()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    companion object {
        private const val TAG = "TextEditorDialog"
        private const val EXTRA_INPUT_TEXT = "extra_input_text"
        private const val EXTRA_COLOR_CODE = "extra_color_code"

        /**
         * Shows the dialog on the activity. inputText and colorCode are those of the text being
         * edited; a new text starts empty and black.
         */
        fun show(
            activity: AppCompatActivity,
            inputText: String = "",
            colorCode: Int = Color.BLACK
        ): TextEditorDialog {
            val dialog = TextEditorDialog()
            dialog.arguments = bundleOf(EXTRA_INPUT_TEXT to inputText, EXTRA_COLOR_CODE to colorCode)
            dialog.show(activity.supportFragmentManager, TAG)
            return dialog
        }
    }
}
