/*
 * Shows ImageFolder items through a ListAdapter whose DiffUtil callback matches folders by id and
 * compares contents with equals. The row layout is chosen when a holder is created, from an int in
 * the shared app preferences. The list layout shows time as well as date, and the grid layout does
 * not. Either holder shows the first picture, name, file count and date. A tap on the row calls
 * onItemClick with the folder. A tap on the options icon calls onOptions with that icon view, the
 * folder name and the folder path.
 */
package com.branenex.documentscanner.ui.main;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.branenex.documentscanner.binding.ItemImagesFolderGridBinding;
import com.branenex.documentscanner.binding.ItemImagesFolderMainBinding;
import com.branenex.documentscanner.model.ImageFolder;
import com.branenex.documentscanner.utils.AppPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

// The adapter for the list of image folders, shown either as a list or as a grid.
public final class FolderListAdapter extends ListAdapter<ImageFolder, FolderListAdapter.FolderViewHolder<?>> {

    /**
     * Receives the bound folder when its row is tapped.
     */
    private final Function1<ImageFolder, Unit> onItemClick;
    /**
     * Receives the options icon view, the folder name and the folder path, in that order.
     */
    private final Function3<View, String, String, Unit> onOptions;

    public FolderListAdapter(Function1<? super ImageFolder, Unit> onItemClick,
                             Function3<? super View, ? super String, ? super String, Unit> onOptions) {
        // submitList runs this callback to work out which rows were added, removed, moved or
        // changed.
        super(new FolderDiffCallback());
        Intrinsics.checkNotNullParameter(onItemClick, "onItemClick");
        Intrinsics.checkNotNullParameter(onOptions, "onOptions");
        this.onItemClick = (Function1<ImageFolder, Unit>) onItemClick;
        this.onOptions = (Function3<View, String, String, Unit>) onOptions;
    }

    private static final class FolderDiffCallback extends DiffUtil.ItemCallback<ImageFolder> {
        @Override
        @SuppressLint({"DiffUtilEquals"})
        public boolean areContentsTheSame(ImageFolder oldItem, ImageFolder newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            // Content changes are detected with ImageFolder.equals, so a changed field only causes
            // a rebind if equals takes it into account.
            return Intrinsics.areEqual(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(ImageFolder oldItem, ImageFolder newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");

            // Two folders count as the same row when their ids are equal, even if other fields
            // differ.
            return Intrinsics.areEqual(oldItem.getId(), newItem.getId());
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(FolderViewHolder<?> holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ImageFolder folderToBind = getItem(position);
        // Any holder that is not a grid holder is bound as a list holder
        if (holder instanceof FolderListViewHolder || !(holder instanceof FolderGridViewHolder)) {
            // Only the two holder types created below exist here; a holder of any other
            // FolderViewHolder subclass would fail this cast.
            FolderListViewHolder listHolder = (FolderListViewHolder) holder;
            Intrinsics.checkNotNullExpressionValue(folderToBind, "folderToBind");
            listHolder.bind(folderToBind);
        } else {
            FolderGridViewHolder gridHolder = (FolderGridViewHolder) holder;
            Intrinsics.checkNotNullExpressionValue(folderToBind, "folderToBind");
            gridHolder.bind(folderToBind);
        }
    }

    @Override
    public FolderViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        FolderViewHolder folderViewHolder;
        Integer displayType;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Missing preferences give null, which is treated like 0 below.
        SharedPreferences preferences = AppPreferences.INSTANCE.getPrefs();
        if (preferences != null) {
            // An absent key yields the default 0, the list layout.
            displayType = preferences.getInt("main.folder.type.order", 0);
        } else {
            displayType = null;
        }

        // Example: null or 0 picks the list layout and 1 picks the grid.
        if(displayType == null || displayType == 0) {
            // Display as list
            ItemImagesFolderMainBinding binding = ItemImagesFolderMainBinding.inflate(inflater, parent, false);
            Intrinsics.checkNotNullExpressionValue(binding, "ItemImagesFolderMainBind\u2026tInflater, parent, false)");
            folderViewHolder = new FolderListViewHolder(binding);


        } else if (displayType == 1) {
            // Display as grid
            ItemImagesFolderGridBinding binding = ItemImagesFolderGridBinding.inflate(inflater, parent, false);
            Intrinsics.checkNotNullExpressionValue(binding, "ItemImagesFolderGridView\u2026tInflater, parent, false)");
            folderViewHolder = new FolderGridViewHolder(binding);

        } else {
            // Any other stored value, such as 2 or -1, falls back to the list layout.
            ItemImagesFolderMainBinding binding = ItemImagesFolderMainBinding.inflate(inflater, parent, false);
            Intrinsics.checkNotNullExpressionValue(binding, "ItemImagesFolderMainBind\u2026tInflater, parent, false)");
            folderViewHolder = new FolderListViewHolder(binding);
        }

        return folderViewHolder;
    }

    /**
     * Read by the holders' click listeners when a tap happens, not when the holder is bound.
     */
    public final Function1<ImageFolder, Unit> getOnItemClick() {
        return this.onItemClick;
    }

    public final Function3<View, String, String, Unit> getOnOptions() {
        return this.onOptions;
    }

    /**
     * Common base so the adapter can return either the list or the grid holder from one method.
     */
    public abstract static class FolderViewHolder<T> extends RecyclerView.ViewHolder {

        public FolderViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
        }
    }

    /**
     * Holds the views of the list layout, which includes a time field that the grid layout lacks.
     */
    public final class FolderListViewHolder extends FolderViewHolder<ImageFolder> {

        private final ImageView folderImage;
        private final TextView nameText;
        private final TextView filesText;
        private final TextView dateText;
        private final TextView timeText;
        private final ImageView moreOptions;


        public FolderListViewHolder(ItemImagesFolderMainBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");

            ConstraintLayout root = binding.getRoot();
            Intrinsics.checkNotNullExpressionValue(root, "binding.root");
            ImageView folderImage = binding.folderImage;
            Intrinsics.checkNotNullExpressionValue(folderImage, "binding.folderImage");
            this.folderImage = folderImage;

            TextView nameText = binding.nameText;
            Intrinsics.checkNotNullExpressionValue(nameText, "binding.nameText");
            this.nameText = nameText;
            TextView filesText = binding.fileCountText;
            Intrinsics.checkNotNullExpressionValue(filesText, "binding.fileCountText");
            this.filesText = filesText;
            TextView dateText = binding.dateText;
            Intrinsics.checkNotNullExpressionValue(dateText, "binding.dateText");
            this.dateText = dateText;
            TextView timeText = binding.timeText;
            Intrinsics.checkNotNullExpressionValue(timeText, "binding.timeText");
            this.timeText = timeText;
            ImageView moreOptions = binding.moreOptions;
            Intrinsics.checkNotNullExpressionValue(moreOptions, "binding.moreOptions");
            this.moreOptions = moreOptions;
        }


        public void bind(final ImageFolder item) {
            Intrinsics.checkNotNullParameter(item, "item");

            Glide.with(this.folderImage.getContext())
                .load(item.getFirstPic())
                .into(folderImage);

            this.nameText.setText(item.getFolderName());
            // Singular only for exactly one: 1 gives "1 File", while 0 or 3 give "0 Files" or "3
            // Files".
            this.filesText.setText(item.getNumberOfPics() == 1 ? item.getNumberOfPics() + " File" : item.getNumberOfPics() + " Files");
            this.dateText.setText(item.getDate());
            this.timeText.setText(item.getTime());

            // Both listeners are replaced on each bind and capture this item, so a recycled row
            // always reports its current folder.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    FolderListAdapter.this.getOnItemClick().invoke(item);
                }
            });

            this.moreOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The options icon itself is passed as the first argument, followed by the
                    // folder name and path.
                    FolderListAdapter.this.getOnOptions().invoke(FolderListViewHolder.this.moreOptions, item.getFolderName(), item.getPath());
                }
            });
        }
    }

    /**
     * Holds the views of the grid card. The name comes from folderNameText and no time is shown,
     * but clicks are wired the same way as in the list holder.
     */
    public final class FolderGridViewHolder extends FolderViewHolder<ImageFolder> {

        private final ImageView folderImage;
        private final TextView nameText;
        private final TextView filesText;
        private final TextView dateText;
        private final ImageView moreOptions;


        public FolderGridViewHolder(ItemImagesFolderGridBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");

            CardView root = binding.getRoot();
            Intrinsics.checkNotNullExpressionValue(root, "binding.root");
            ImageView folderImage = binding.folderImage;
            Intrinsics.checkNotNullExpressionValue(folderImage, "binding.folderImage");
            this.folderImage = folderImage;

            TextView nameText = binding.folderNameText;
            Intrinsics.checkNotNullExpressionValue(nameText, "binding.folderNameText");
            this.nameText = nameText;
            TextView filesText = binding.fileCountText;
            Intrinsics.checkNotNullExpressionValue(filesText, "binding.fileCountText");
            this.filesText = filesText;
            TextView dateText = binding.dateText;
            Intrinsics.checkNotNullExpressionValue(dateText, "binding.dateText");
            this.dateText = dateText;
            ImageView moreOptions = binding.moreOptions;
            Intrinsics.checkNotNullExpressionValue(moreOptions, "binding.moreOptions");
            this.moreOptions = moreOptions;
        }

        public void bind(final ImageFolder item) {
            Intrinsics.checkNotNullParameter(item, "item");

            Glide.with(this.folderImage.getContext())
                .load(item.getFirstPic())
                .into(this.folderImage);

            this.nameText.setText(item.getFolderName());
            // Same count wording as the list holder: "1 File" for one, "N Files" otherwise.
            this.filesText.setText(item.getNumberOfPics() == 1 ? item.getNumberOfPics() + " File" : item.getNumberOfPics() + " Files");
            this.dateText.setText(item.getDate());

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    FolderListAdapter.this.getOnItemClick().invoke(item);
                }
            });

            this.moreOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Passes the same values as the list holder: this icon view, the folder name
                    // and the folder path.
                    FolderListAdapter.this.getOnOptions().invoke(FolderGridViewHolder.this.moreOptions, item.getFolderName(), item.getPath());
                }
            });
        }
    }
}
