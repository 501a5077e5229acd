/*
 * Binds a fixed list of label and ToolType pairs to TextView items and reports each tap through
 * the Listener given at construction.
 */
package com.branenex.documentscanner.editor.tools

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branenex.documentscanner.R

/**
 * The row of editing tools, one labelled item per ToolType. A tap hands that tool to the listener.
 */
class ToolsAdapter(private val listener: Listener) :
    RecyclerView.Adapter<ToolsAdapter.ToolViewHolder>() {

    interface Listener {
        /**
         * The parameter is nullable, but this adapter only ever passes one of its listed tools.
         */
        fun onToolSelected(toolType: ToolType?)
    }

    /**
     * Kept in ToolType's order, so an item's position equals its tool's ordinal, which
     * EditScreenTest uses to find a tool.
     */
    private val tools = listOf(
        R.string.editor_tool_brush to ToolType.BRUSH,
        R.string.editor_tool_text to ToolType.TEXT,
        R.string.editor_tool_eraser to ToolType.ERASER,
        R.string.editor_tool_filter to ToolType.FILTER,
        R.string.editor_tool_emoji to ToolType.EMOJI,
        R.string.editor_tool_crop to ToolType.CROP
    )

    class ToolViewHolder(val label: TextView) : RecyclerView.ViewHolder(label)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder {
        return ToolViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.editor_item_label, parent, false) as TextView
        )
    }

    override fun onBindViewHolder(holder: ToolViewHolder, position: Int) {
        // Each pair holds a string resource id and its tool; setText(Int) resolves the id to the
        // label.
        val (label, toolType) = tools[position]
        holder.label.setText(label)
        holder.label.setOnClickListener {
            listener.onToolSelected(toolType)
        }
    }

    override fun getItemCount(): Int = tools.size
}
