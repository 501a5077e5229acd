/*
 * Binds a list of Image thumbnails into a RecyclerView strip and dims every thumbnail whose
 * selectedInPreview flag is false. A tap sets that image's flag to true, asks the adapter to
 * redraw every row, and then reports the tapped position to the ImageListener. This adapter only
 * ever sets the flag to true.
 */
package com.branenex.documentscanner.ui.details;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branenex.documentscanner.R;
import com.branenex.documentscanner.model.Image;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ImageIndicatorAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    private final ImageListener imageListener;
    private ArrayList<Image> pictureList;
    private Context pictureContext;

    public ImageIndicatorAdapter(ArrayList<Image> pictureList, Context pictureContext, ImageListener imageListener) {
        Intrinsics.checkNotNullParameter(pictureList, "pictureList");
        Intrinsics.checkNotNullParameter(pictureContext, "pictureContext");
        Intrinsics.checkNotNullParameter(imageListener, "imageListener");
        this.pictureList = pictureList;
        this.pictureContext = pictureContext;
        this.imageListener = imageListener;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Image image = this.pictureList.get(position);
        Intrinsics.checkNotNullExpressionValue(image, "pictureList[position]");
        // The preview-selected image gets a fully transparent overlay, and the others get black at
        // alpha 0x8c, about 55 percent.
        holder.activeImage.setBackgroundColor(Color.parseColor(image.isSelectedInPreview() ? "#00000000" : "#8c000000"));
        // centerCrop scales the picture to fill the indicator view and trims any overflow.
        Glide.with(this.pictureContext).load(image.getImageUri()).apply(new RequestOptions().centerCrop()).into(holder.imageIndicator);
        holder.imageIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                image.setSelectedInPreview(true);
                // Nothing observes the flag change by itself, so every row must be rebound before
                // its overlay colour updates.
                ImageIndicatorAdapter.this.notifyDataSetChanged();
                ImageIndicatorAdapter.this.imageListener.onImageClicked(position);
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.indicator_holder, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.pictureList.size();
    }
}
