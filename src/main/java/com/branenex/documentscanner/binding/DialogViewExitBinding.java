/*
 * Holds typed references to the views of the exit dialog layout, which pairs native ad views
 * (icon, headline, media, call-to-action button, the ad container and a load view) with exit and
 * rate-us texts. Both inflate overloads inflate R.layout.dialog_view_exit and pass the root to
 * bind. bind finds each required view by id and either builds the binding or throws an exception
 * naming the first id it could not find. Callers then work through the public fields and use
 * getRoot as the content view.
 */
package com.branenex.documentscanner.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.button.MaterialButton;
import com.branenex.documentscanner.R;

/**
 * The constructor is private, so instances come only from bind, and every public field refers to a
 * view found under the same root.
 */
public final class DialogViewExitBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final MaterialButton callToAction;

  @NonNull
  public final TextView headline;

  @NonNull
  public final View adLoadView;

  @NonNull
  public final MediaView mediaView;

  @NonNull
  public final UnifiedNativeAdView adView;

  @NonNull
  public final TextView exitText;

  @NonNull
  public final TextView rateUsText;

  private DialogViewExitBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView appIcon,
      @NonNull MaterialButton callToAction, @NonNull TextView headline, @NonNull View loadView,
      @NonNull MediaView mediaView, @NonNull UnifiedNativeAdView adView,
      @NonNull RatingBar ratingBar, @NonNull TextView textView, @NonNull TextView textView3,
      @NonNull TextView exitText, @NonNull TextView rateUsText) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.callToAction = callToAction;
    this.headline = headline;
    this.adLoadView = loadView;
    this.mediaView = mediaView;
    this.adView = adView;
    this.exitText = exitText;
    this.rateUsText = rateUsText;
  }

  /**
   * Returns the view that bind was given, already cast to ConstraintLayout; this is the view to
   * place in a dialog or container.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the inflated root gets no layout params from a container and stays
   * unattached.
   */
  @NonNull
  public static DialogViewExitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogViewExitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root itself rather than the parent; a
    // given parent still supplies layout params, and attaching happens separately below.
    View root = inflater.inflate(R.layout.dialog_view_exit, parent, false);
    // Only when attachToParent is true is the root added to parent, so this path requires a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that contains these ids, not only one built by inflate; the root itself
   * must be a ConstraintLayout, or the cast in the return throws ClassCastException.
   */
  @NonNull
  public static DialogViewExitBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out with its id.
    int id;
    // Falling off the end of this block cannot happen because it ends in a return; each break
    // jumps to the error path with id still holding the lookup that failed.
    missingId: {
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

      id = R.id.ad_load_view;
      View loadView = rootView.findViewById(id);
      if (loadView == null) {
        break missingId;
      }

      id = R.id.ad_media_view;
      MediaView mediaView = rootView.findViewById(id);
      if (mediaView == null) {
        break missingId;
      }

      id = R.id.ad_view;
      UnifiedNativeAdView adView = rootView.findViewById(id);
      if (adView == null) {
        break missingId;
      }

      // The rating bar and the two plain text views must be present for bind to succeed, just like
      // the ad views above.
      id = R.id.ratingBar;
      RatingBar ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.tv_exit;
      TextView exitText = rootView.findViewById(id);
      if (exitText == null) {
        break missingId;
      }

      id = R.id.tv_rate_us;
      TextView rateUsText = rootView.findViewById(id);
      if (rateUsText == null) {
        break missingId;
      }

      return new DialogViewExitBinding((ConstraintLayout) rootView, appIcon, callToAction, headline,
          loadView, mediaView, adView, ratingBar, textView, textView3, exitText, rateUsText);
    }
    // getResourceName turns the numeric id into its package:type/name form, so a missing
    // tv_rate_us is reported by its name rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
