package com.branenex.documentscanner.editor

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.branenex.documentscanner.R

/**
 * Fills container with one square per colour of R.array.editor_swatch_colors. The picked square
 * has a thick accent border, the others a thin grey one. A tap picks that square and hands its
 * colour to onColorPicked.
 */
internal fun addColorSwatches(container: LinearLayout, pickedColor: Int?, onColorPicked: (Int) -> Unit) {
    val context = container.context
    val size = context.resources.getDimensionPixelSize(R.dimen.editor_swatch_size)
    val colors = context.resources.obtainTypedArray(R.array.editor_swatch_colors)
    val swatches = (0 until colors.length()).map { colors.getColor(it, 0) }
    colors.recycle()

    fun mark(swatch: View, color: Int, picked: Boolean) {
        swatch.background = GradientDrawable().apply {
            setColor(color)
            setStroke(
                if (picked) size / 6 else size / 18,
                ContextCompat.getColor(
                    context,
                    if (picked) R.color.editor_swatch_picked else R.color.editor_swatch_border
                )
            )
        }
    }

    swatches.forEach { color ->
        val swatch = View(context)
        swatch.layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 4 }
        mark(swatch, color, color == pickedColor)
        swatch.setOnClickListener {
            for (i in swatches.indices) {
                mark(container.getChildAt(i), swatches[i], i == container.indexOfChild(swatch))
            }
            onColorPicked(color)
        }
        container.addView(swatch)
    }
}
