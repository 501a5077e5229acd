/*
 * Binds the image list item layout: an image, a tick image and a selection view under a
 * ConstraintLayout root. inflate takes a parent, so a list adapter can create rows with the right
 * layout params, and bind checks the three ids in order, throwing for the first missing one.
 */
package com.branenex.documentscanner.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.branenex.documentscanner.R;

/**
 * A view binding implementation for R.layout.item_image
 */
public final class ItemImageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Tick image taken from R.id.img_selected_tick.
   */
  @NonNull
  public final ImageView selectedTick;

  @NonNull
  public final ImageView imageView;

  /**
   * Plain View taken from R.id.selected_view; its type is not checked.
   */
  @NonNull
  public final View selectedView;

  private ItemImageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView selectedTick,
      @NonNull ImageView imageView, @NonNull View selectedView) {
    this.rootView = rootView;
    this.selectedTick = selectedTick;
    this.imageView = imageView;
    this.selectedView = selectedView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists here, so callers supply the parent whose layout params the
   * item receives.
   */
  @NonNull
  public static ItemImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, which returns the item root itself; passing false for attachToParent
    // leaves attachment to the caller, such as a RecyclerView.
    View root = inflater.inflate(R.layout.item_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.img_selected_tick;
      ImageView selectedTick = rootView.findViewById(id);
      if (selectedTick == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.selected_view;
      View selectedView = rootView.findViewById(id);
      if (selectedView == null) {
        break missingId;
      }

      // The item root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ItemImageBinding((ConstraintLayout) rootView, selectedTick, imageView,
          selectedView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
