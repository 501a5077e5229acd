/*
 * Binds the folder grid item layout: a CardView holding a folder image, a more-options image,
 * name, date and file-count texts, and a guideline. inflate uses
 * R.layout.item_images_folder_grid_view and calls bind. bind casts the root to CardView before any
 * lookup, then requires each id in turn and throws with the name of the first one missing.
 */
package com.branenex.documentscanner.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;

import com.branenex.documentscanner.R;

/**
 * The constructor is private, so bind is the only way to obtain an instance.
 */
public final class ItemImagesFolderGridBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView folderImage;

  @NonNull
  public final ImageView moreOptions;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView fileCountText;

  @NonNull
  public final TextView folderNameText;

  private ItemImagesFolderGridBinding(@NonNull CardView rootView, @NonNull CardView cardRoot,
      @NonNull Guideline guideline2, @NonNull ImageView folderImage,
      @NonNull ImageView moreOptions, @NonNull TextView dateText,
      @NonNull TextView fileCountText, @NonNull TextView folderNameText) {
    this.rootView = rootView;
    this.folderImage = folderImage;
    this.moreOptions = moreOptions;
    this.dateText = dateText;
    this.fileCountText = fileCountText;
    this.folderNameText = folderNameText;
  }

  /**
   * Returns the CardView root, the same object bind cast at its start.
   */
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImagesFolderGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_images_folder_grid_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImagesFolderGridBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out with its id.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a CardView throws
      // ClassCastException even when every id is present.
      CardView cardRoot = (CardView) rootView;

      // The guideline is required, so a grid layout without guideline2 fails here before any image
      // or text is checked.
      id = R.id.guideline2;
      Guideline guideline2 = rootView.findViewById(id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.img_folder_image;
      ImageView folderImage = rootView.findViewById(id);
      if (folderImage == null) {
        break missingId;
      }

      id = R.id.img_more_options;
      ImageView moreOptions = rootView.findViewById(id);
      if (moreOptions == null) {
        break missingId;
      }

      id = R.id.tv_folder_date;
      TextView dateText = rootView.findViewById(id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.tv_folder_files;
      TextView fileCountText = rootView.findViewById(id);
      if (fileCountText == null) {
        break missingId;
      }

      id = R.id.tv_folder_name;
      TextView folderNameText = rootView.findViewById(id);
      if (folderNameText == null) {
        break missingId;
      }

      // cardRoot fills both the rootView and cardRoot constructor parameters; they are the same
      // CardView.
      return new ItemImagesFolderGridBinding(cardRoot, cardRoot, guideline2, folderImage,
          moreOptions, dateText, fileCountText, folderNameText);
    }
    // Reports the first missing id by name, e.g. guideline2 if the guideline is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
