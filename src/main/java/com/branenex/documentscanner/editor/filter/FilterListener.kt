/*
 * Receives the filter tapped in FilterAdapter's list.
 */
package com.branenex.documentscanner.editor.filter

import ja.burhanrashid52.photoeditor.PhotoFilter

interface FilterListener {
    fun onFilterSelected(photoFilter: PhotoFilter)
}
