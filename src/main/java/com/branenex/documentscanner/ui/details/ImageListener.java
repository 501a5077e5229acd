/*
 * Callback through which the indicator adapter reports a tapped thumbnail's position.
 */
package com.branenex.documentscanner.ui.details;

public interface ImageListener {
    void onImageClicked(int imagePosition);
}
