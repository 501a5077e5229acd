package com.branenex.documentscanner.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.branenex.documentscanner.R

/**
 * Bottom sheet for the brush: colour swatches, an opacity bar (0 to 100) and a size bar. Every
 * change goes straight to the listener, so the brush follows the sheet while it is open.
 */
class BrushController : BottomSheetDialogFragment() {

    interface Listener {
        fun onBrushColorChanged(color: Int)
        fun onBrushOpacityChanged(opacity: Int)
        fun onBrushSizeChanged(brushSize: Int)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.editor_brush_sheet, container, false)
        addColorSwatches(view.findViewById(R.id.editor_brush_colors), null) { color ->
            listener?.onBrushColorChanged(color)
        }
        view.findViewById<SeekBar>(R.id.editor_brush_opacity)
            .setOnSeekBarChangeListener(SeekListener { listener?.onBrushOpacityChanged(it) })
        view.findViewById<SeekBar>(R.id.editor_brush_size)
            .setOnSeekBarChangeListener(SeekListener { listener?.onBrushSizeChanged(it) })
        return view
    }

    /**
     * Reports every new progress, also one set from code.
     */
    private class SeekListener(private val report: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            report(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }
}
