/*
 * Turns the splash layout into typed view fields. The inflate overloads build the view tree
 * without attaching it, optionally add it to the parent by hand, then pass the root to bind. bind
 * looks up nine views by id below that root in a fixed order and calls the private constructor
 * only after every lookup succeeds, so callers never get a half-filled binding. The first absent
 * view ends the lookup with a NullPointerException naming its id. A wrong root class fails later,
 * at the LinearLayout cast.
 */
package com.branenex.documentscanner.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.button.MaterialButton;
import com.branenex.documentscanner.R;

/**
 * Binding for R.layout.activity_splash: the loading bar with its percentage text, and a native ad
 * view whose asset views sit inside it.
 */
public final class ActivitySplashBinding {
  /**
   * Kept private and exposed through getRoot, typed as the layout's LinearLayout root.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a plain View, so a view of any class under ad_load_view binds here.
   */
  @NonNull
  public final View adLoadView;

  @NonNull
  public final MediaView mediaView;

  /**
   * bind searches the asset views from the layout root, not from this view, so the binding never
   * checks that they really sit inside adView.
   */
  @NonNull
  public final UnifiedNativeAdView adView;

  @NonNull
  public final TextView headline;

  @NonNull
  public final TextView body;

  @NonNull
  public final MaterialButton callToAction;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final TextView tvLoadingProgress;

  private ActivitySplashBinding(@NonNull LinearLayout rootView, @NonNull View adLoadView,
      @NonNull MediaView mediaView, @NonNull UnifiedNativeAdView adView,
      @NonNull TextView headline, @NonNull TextView body, @NonNull MaterialButton callToAction,
      @NonNull ImageView icon, @NonNull ProgressBar loadingProgressBar,
      @NonNull TextView tvLoadingProgress) {
    this.rootView = rootView;
    this.adLoadView = adLoadView;
    this.mediaView = mediaView;
    this.adView = adView;
    this.headline = headline;
    this.body = body;
    this.callToAction = callToAction;
    this.icon = icon;
    this.loadingProgressBar = loadingProgressBar;
    this.tvLoadingProgress = tvLoadingProgress;
  }

  /**
   * Returns the root captured in bind, not a fresh lookup, so it is the same object the inflate
   * overloads produced or attached.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout_* attributes are not turned into LayoutParams by
    // the inflater.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here and the view is added by hand below. With attachToParent true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // Adding happens only after inflating with attach false, so bind always receives the layout's
    // own root rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out with its id.
    int id;
    // The labeled block lets each failed check jump past the return straight to the throw. At that
    // point id still holds the value assigned just before the failing lookup. For example, with
    // ad_media_view absent, id equals R.id.ad_media_view when the break fires.
    missingId: {
      // Lookup order decides the reported id. If both ad_view and ad_headline are missing, ad_view
      // is named because it is checked first.
      id = R.id.ad_load_view;
      View adLoadView = rootView.findViewById(id);
      if (adLoadView == null) {
        break missingId;
      }

      id = R.id.ad_media_view;
      // findViewById is generic, so a view of another class under this id throws
      // ClassCastException here instead of taking the null path.
      MediaView mediaView = rootView.findViewById(id);
      if (mediaView == null) {
        break missingId;
      }

      id = R.id.ad_view;
      UnifiedNativeAdView adView = rootView.findViewById(id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.ad_headline;
      TextView headline = rootView.findViewById(id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.ad_body;
      TextView body = rootView.findViewById(id);
      if (body == null) {
        break missingId;
      }

      id = R.id.ad_call_to_action;
      MaterialButton callToAction = rootView.findViewById(id);
      if (callToAction == null) {
        break missingId;
      }

      id = R.id.ad_app_icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.loading_progress_bar;
      ProgressBar loadingProgressBar = rootView.findViewById(id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.tv_loading_progress;
      TextView tvLoadingProgress = rootView.findViewById(id);
      if (tvLoadingProgress == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivitySplashBinding((LinearLayout) rootView, adLoadView, mediaView, adView,
          headline, body, callToAction, icon, loadingProgressBar, tvLoadingProgress);
    }
    // Reached only through a break, carrying the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing layout view is reported as NullPointerException, not as a resource error.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
