/*
 * Shows a bottom sheet whose grid lays out a fixed list of emoji strings in five columns.
 * onCreateView sets up the grid with EmojiAdapter, which binds one TextView per entry and, on a
 * tap, passes that string to the listener given through setListener and then dismisses the sheet.
 * The listener has to be set before a tap for anything to be received.
 */
package com.branenex.documentscanner.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.branenex.documentscanner.R

/**
 * Bottom sheet with a grid of emoji. A tap hands that emoji to the listener and closes the sheet.
 */
class EmojiController : BottomSheetDialogFragment() {

    interface Listener {
        fun onEmojiSelected(emoji: String)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.editor_emoji_sheet, container, false)
        val grid = view.findViewById<RecyclerView>(R.id.editor_emoji_grid)
        grid.layoutManager = GridLayoutManager(requireContext(), COLUMNS)
        grid.adapter = EmojiAdapter()
        return view
    }

    /**
     * Inner, so that each click can reach the sheet's listener and call dismiss() on it.
     */
    private inner class EmojiAdapter : RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder>() {

        inner class EmojiViewHolder(val emoji: TextView) : RecyclerView.ViewHolder(emoji)

        /**
         * The item layout's root must be a TextView, or this cast throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
            return EmojiViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.editor_item_emoji, parent, false) as TextView
            )
        }

        override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
            val emoji = EMOJI[position]
            holder.emoji.text = emoji
            // Set again on every bind, so a recycled holder reports the emoji it shows now.
            holder.emoji.setOnClickListener {
                // With no listener nothing is reported, but the sheet still closes.
                listener?.onEmojiSelected(emoji)
                dismiss()
            }
        }

        override fun getItemCount(): Int = EMOJI.size
    }

    companion object {
        /**
         * The 25 entries in 5 columns fill exactly 5 rows.
         */
        private const val COLUMNS = 5

        /**
         * Character.toChars gives one char for values up to 0xFFFF and a surrogate pair above, so
         * each string is one or two chars long.
         */
        private val EMOJI = listOf(
            0x1F600, 0x1F602, 0x1F60D, 0x1F60E, 0x1F622, 0x1F621, 0x1F914, 0x1F44D, 0x1F44E,
            0x1F44F, 0x1F64F, 0x270C, 0x2764, 0x2B50, 0x2705, 0x274C, 0x26A0, 0x1F4CC,
            0x1F4DD, 0x1F4C5, 0x1F4CE, 0x1F525, 0x1F389, 0x1F4AF, 0x2753
        ).map { String(Character.toChars(it)) }
    }
}
