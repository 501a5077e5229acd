/*
 * Lists every PhotoFilter constant as a tappable label and passes the tapped one to the
 * FilterListener given at construction.
 */
package com.branenex.documentscanner.editor.filter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branenex.documentscanner.R
import ja.burhanrashid52.photoeditor.PhotoFilter

/**
 * One labelled item per PhotoFilter, named after the constant (BLACK_WHITE shows "Black white").
 * A tap hands that filter to the listener.
 */
class FilterAdapter(private val listener: FilterListener) :
    RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    /**
     * values() fixes the list order, so position n is the n-th constant.
     */
    private val filters = PhotoFilter.values()

    class FilterViewHolder(val label: TextView) : RecyclerView.ViewHolder(label)

    /**
     * The item layout's root must be a TextView, or the cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        return FilterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.editor_item_label, parent, false) as TextView
        )
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val filter = filters[position]
        // lowercase() uses the root locale, so the label does not change with the device language.
        holder.label.text = filter.name.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }
        holder.label.setOnClickListener {
            listener.onFilterSelected(filter)
        }
    }

    override fun getItemCount(): Int = filters.size
}
