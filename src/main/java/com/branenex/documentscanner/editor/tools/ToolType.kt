/*
 * Editor tools; ToolsAdapter and EditScreenTest rely on this order.
 */
package com.branenex.documentscanner.editor.tools

enum class ToolType {
    BRUSH, TEXT, ERASER, FILTER, EMOJI, CROP
}
