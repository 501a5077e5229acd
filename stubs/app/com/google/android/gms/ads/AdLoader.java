// Stand-in for the Google Mobile Ads SDK, which is not served: it never fills.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Loads native ads. None is ever served: the ad listener hears a failure, the native-ad listener
 * nothing.
 */
public final class AdLoader {
   private final AdListener adListener;

   private AdLoader(AdListener adListener) {
      this.adListener = adListener;
   }

   public void loadAd(AdRequest adRequest) {
      LoadAdError.postNoFill(() -> adListener);
   }

   public static final class Builder {
      private AdListener adListener;

      public Builder(Context context, String adUnitId) {
      }

      /** No native ad is ever served, so onLoaded is never called. */
      public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded) {
         return this;
      }

      public Builder withAdListener(AdListener adListener) {
         this.adListener = adListener;
         return this;
      }

      public AdLoader build() {
         return new AdLoader(adListener);
      }
   }
}
