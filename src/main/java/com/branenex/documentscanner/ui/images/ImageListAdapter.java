/*
 * Binds a list of Image items to grid cells that show a Glide-loaded picture and a selection
 * overlay. The caller provides the click callback at construction and replaces the whole backing
 * list through setImageList. Selection state lives on each Image, not in the adapter. Both bind
 * and the click handler read and write that state and show or hide the same two overlay views from
 * it.
 */
package com.branenex.documentscanner.ui.images;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.branenex.documentscanner.binding.ItemImageBinding;
import com.branenex.documentscanner.model.Image;
import com.branenex.documentscanner.utils.UiExtensionsKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

// The adapter for a list of images.
public final class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until a list is set; the list passed to setImageList is
     * held as is, not copied.
     */
    private ArrayList<Image> imageList;
    /**
     * Called with the holder's getAdapterPosition() and the tapped image; the image's selection toggles
     * only when the result is true.
     */
    private final Function2<Integer, Image, Boolean> clickAction;

    public ImageListAdapter(Function2<? super Integer, ? super Image, Boolean> clickAction) {
        Intrinsics.checkNotNullParameter(clickAction, "clickAction");
        this.clickAction = (Function2<Integer, Image, Boolean>) clickAction;

        imageList = new ArrayList<>();
    }

    /**
     * @param imageList
     *       - list of images to set
     */
    public final void setImageList (ArrayList<Image> imageList){
        Intrinsics.checkNotNullParameter(imageList, "imageList");
        // No change notification is sent here, so the caller must notify the adapter after setting
        // the list for the RecyclerView to redraw.
        this.imageList = imageList;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        ItemImageBinding binding = ItemImageBinding.inflate(
            LayoutInflater.from(parent.getContext()), // layoutInflater
            parent, // parent
            false);  // attachToRoot

        return new ImageViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // position indexes straight into imageList, so it must lie in 0 until getItemCount().
        Image item = this.imageList.get(position);

        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    public final Function2<Integer, Image, Boolean> getClickAction() {
        return this.clickAction;
    }

    public final class ImageViewHolder extends RecyclerView.ViewHolder {

        private final ItemImageBinding binding;

        public ImageViewHolder(ItemImageBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        public final void bind(Image imageToBind) {
            Intrinsics.checkNotNullParameter(imageToBind, "imageToBind");

            // Every bind shows the selection overlay as the image's own selection says, so a
            // recycled holder does not keep the marks of the item it showed before.
            int overlay = imageToBind.isSelected() ? View.VISIBLE : View.GONE;
            binding.selectedView.setVisibility(overlay);
            binding.selectedTick.setVisibility(overlay);

            ImageView imageView = binding.imageView;
            Intrinsics.checkNotNullExpressionValue(imageView, "binding.imageView");
            // The date is part of the Glide cache key, so the same URI with a new date loads fresh
            // instead of reusing a cached bitmap.
            Glide.with(imageView.getContext())
                .load(imageToBind.getImageUri())
                .signature(new ObjectKey(imageToBind.getDate()))
                .into(binding.imageView);


            // The listener is set again on every bind, so a recycled holder acts on the image from
            // its latest bind, not on an earlier one.
            binding.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                    // not bound to a current position, and that value reaches the callback
                    // unchanged.
                    if (ImageListAdapter.this.getClickAction().invoke(ImageViewHolder.this.getAdapterPosition(), imageToBind)) {
                        // The flag is flipped on the shared Image and the overlay is updated in
                        // place, with no adapter notification. A later rebind then shows the same
                        // state, because bind reads this flag.
                        imageToBind.setSelected(!imageToBind.isSelected());

                        if (imageToBind.isSelected()) {
                            UiExtensionsKt.makeVisible(binding.selectedView);
                            UiExtensionsKt.makeVisible(binding.selectedTick);
                        } else {
                            UiExtensionsKt.makeGone(binding.selectedView);
                            UiExtensionsKt.makeGone(binding.selectedTick);
                        }
                    }
                }
            });
        }
    }
}
