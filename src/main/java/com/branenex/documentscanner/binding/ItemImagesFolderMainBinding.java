/*
 * Binds the folder row layout used in the main list: folder image, more-options image, and name,
 * date, time and file-count texts under a ConstraintLayout. inflate uses
 * R.layout.item_images_folder_main and calls bind, which requires six ids in a fixed order and
 * throws naming the first absent one. It shares most ids with the grid item binding but adds
 * tv_folder_time and needs no guideline.
 */
package com.branenex.documentscanner.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.branenex.documentscanner.R;

public final class ItemImagesFolderMainBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView folderImage;

  @NonNull
  public final ImageView moreOptions;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView fileCountText;

  /**
   * Text taken from R.id.tv_folder_name.
   */
  @NonNull
  public final TextView nameText;

  /**
   * Text taken from R.id.tv_folder_time.
   */
  @NonNull
  public final TextView timeText;

  private ItemImagesFolderMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView folderImage, @NonNull ImageView moreOptions,
      @NonNull TextView dateText, @NonNull TextView fileCountText, @NonNull TextView nameText,
      @NonNull TextView timeText) {
    this.rootView = rootView;
    this.folderImage = folderImage;
    this.moreOptions = moreOptions;
    this.dateText = dateText;
    this.fileCountText = fileCountText;
    this.nameText = nameText;
    this.timeText = timeText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImagesFolderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the ConstraintLayout root comes back and a parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.item_images_folder_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImagesFolderMainBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out with its id.
    int id;
    missingId: {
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
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      // The time text is checked last, so a layout without it fails only after all other views
      // were found.
      id = R.id.tv_folder_time;
      TextView timeText = rootView.findViewById(id);
      if (timeText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ItemImagesFolderMainBinding((ConstraintLayout) rootView, folderImage, moreOptions,
          dateText, fileCountText, nameText, timeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
