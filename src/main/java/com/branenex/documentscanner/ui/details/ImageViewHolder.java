/*
 * Keeps the thumbnail and overlay views of one indicator row, found once at inflation so that each
 * bind reuses them.
 */
package com.branenex.documentscanner.ui.details;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.branenex.documentscanner.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageIndicator;
    View activeImage;

    ImageViewHolder(View view) {
        super(view);
        this.imageIndicator = view.findViewById(R.id.imageIndicator);
        this.activeImage = view.findViewById(R.id.activeImage);
    }
}
