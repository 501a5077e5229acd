/*
 * Binds the edit pager page layout, a RelativeLayout holding a CropImageView and a
 * PhotoEditorView. inflate uses R.layout.item_view_edit_images and calls bind, which requires both
 * views and throws with the name of the one missing.
 */
package com.branenex.documentscanner.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.branenex.documentscanner.R;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

/**
 * A view binding implementation for R.layout.item_view_edit_images
 */
public final class ItemViewEditImagesBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CropImageView cropImageView;

  /**
   * Holds the PhotoEditorView found by R.id.image, under the field name image.
   */
  @NonNull
  public final PhotoEditorView image;

  private ItemViewEditImagesBinding(@NonNull RelativeLayout rootView,
      @NonNull CropImageView cropImageView, @NonNull PhotoEditorView photoEditorView) {
    this.rootView = rootView;
    this.cropImageView = cropImageView;
    this.image = photoEditorView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Only the parent-taking overload exists, so callers such as an adapter provide the container
   * whose layout params apply.
   */
  @NonNull
  public static ItemViewEditImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the RelativeLayout root is returned; attaching is left to addView
    // below or to the caller.
    View root = inflater.inflate(R.layout.item_view_edit_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewEditImagesBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out with its id.
    int id;
    missingId: {
      // The crop view is checked first, so if both views are missing the error names
      // cropImageView.
      id = R.id.cropImageView;
      CropImageView cropImageView = rootView.findViewById(id);
      if (cropImageView == null) {
        break missingId;
      }

      id = R.id.image;
      PhotoEditorView photoEditorView = rootView.findViewById(id);
      if (photoEditorView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ItemViewEditImagesBinding((RelativeLayout) rootView, cropImageView,
          photoEditorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
