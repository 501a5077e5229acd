/*
 * Binds the images screen layout, a banner AdView above or beside a RecyclerView of images, under
 * a RelativeLayout root. The inflate overloads inflate R.layout.fragment_images and call bind,
 * which requires both views and throws with the name of the first one missing.
 */
package com.branenex.documentscanner.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.branenex.documentscanner.R;

public final class FragmentImagesBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Banner ad view; bind takes it from R.id.images_ad_view.
   */
  @NonNull
  public final AdView imagesAdView;

  @NonNull
  public final RecyclerView rvImages;

  private FragmentImagesBinding(@NonNull RelativeLayout rootView, @NonNull AdView imagesAdView,
      @NonNull RecyclerView imagesRecycler) {
    this.rootView = rootView;
    this.imagesAdView = imagesAdView;
    this.rvImages = imagesRecycler;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root is returned; addView attaches it only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImagesBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out with its id.
    int id;
    // The ad view is checked before the list, so if both are missing the error names
    // images_ad_view.
    missingId: {
      id = R.id.images_ad_view;
      AdView imagesAdView = rootView.findViewById(id);
      if (imagesAdView == null) {
        break missingId;
      }

      id = R.id.rv_images;
      RecyclerView imagesRecycler = rootView.findViewById(id);
      if (imagesRecycler == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new FragmentImagesBinding((RelativeLayout) rootView, imagesAdView, imagesRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
