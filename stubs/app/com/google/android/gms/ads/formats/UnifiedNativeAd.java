// Stand-in for the Google Mobile Ads SDK, which is not served: it never fills.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/** A served native ad and its assets. The stand-in serves none, so nothing makes one. */
public abstract class UnifiedNativeAd {
   public abstract String getHeadline();

   public abstract String getBody();

   public abstract String getCallToAction();

   public abstract Image getIcon();

   public abstract MediaContent getMediaContent();

   public abstract void destroy();

   /** An image asset, such as the advertiser's icon. */
   public abstract static class Image {
      public abstract Drawable getDrawable();
   }

   public interface OnUnifiedNativeAdLoadedListener {
      void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
   }
}
