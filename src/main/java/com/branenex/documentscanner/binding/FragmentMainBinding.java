/*
 * Binds the main screen layout: a native ad view with its icon, headline and call-to-action, a
 * capture/picker control and a RecyclerView of images, all under a RelativeLayout. The inflate
 * overloads inflate R.layout.fragment_main and defer to bind, which looks up six ids in a fixed
 * order and throws for the first absent one.
 */
package com.branenex.documentscanner.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.button.MaterialButton;
import com.branenex.documentscanner.R;

public final class FragmentMainBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final MaterialButton callToAction;

  @NonNull
  public final TextView headline;

  /**
   * Kept as a plain View, so any view type under R.id.btn_image_capture_picker satisfies bind;
   * callers can attach click handling without a cast.
   */
  @NonNull
  public final View pickerButton;

  /**
   * Native ad container; the icon, headline and call-to-action fields are found by the same ids
   * that DialogViewExitBinding uses for its ad views.
   */
  @NonNull
  public final UnifiedNativeAdView mainNativeAdView;

  @NonNull
  public final RecyclerView imagesRecycler;

  private FragmentMainBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appIcon,
      @NonNull MaterialButton callToAction, @NonNull TextView headline, @NonNull View pickerButton,
      @NonNull UnifiedNativeAdView nativeAdView, @NonNull RecyclerView imagesRecycler) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.callToAction = callToAction;
    this.headline = headline;
    this.pickerButton = pickerButton;
    this.mainNativeAdView = nativeAdView;
    this.imagesRecycler = imagesRecycler;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the RelativeLayout root is returned; attachment is a separate addView
    // step.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out with its id.
    int id;
    missingId: {
      // findViewById searches the whole tree, so these ad ids resolve wherever they sit under the
      // root, inside or outside the native ad view.
      id = R.id.ad_app_icon;
      ImageView appIcon = rootView.findViewById(id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.ad_call_to_action;
      MaterialButton callToAction = rootView.findViewById(id);
      if (callToAction == null) {
        break missingId;
      }

      id = R.id.ad_headline;
      TextView headline = rootView.findViewById(id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.btn_image_capture_picker;
      View pickerButton = rootView.findViewById(id);
      if (pickerButton == null) {
        break missingId;
      }

      id = R.id.main_native_ad_view;
      UnifiedNativeAdView nativeAdView = rootView.findViewById(id);
      if (nativeAdView == null) {
        break missingId;
      }

      id = R.id.rv_images;
      RecyclerView imagesRecycler = rootView.findViewById(id);
      if (imagesRecycler == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws; all six lookups have passed by this
      // point.
      return new FragmentMainBinding((RelativeLayout) rootView, appIcon, callToAction, headline,
          pickerButton, nativeAdView, imagesRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
