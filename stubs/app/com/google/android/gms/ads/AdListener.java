// Stand-in for the Google Mobile Ads SDK, which is not served: it never fills.
package com.google.android.gms.ads;

/** Receives an ad's events; every callback does nothing unless overridden. */
public abstract class AdListener {
   public AdListener() {
   }

   public void onAdLoaded() {
   }

   public void onAdClosed() {
   }

   public void onAdFailedToLoad(LoadAdError loadAdError) {
   }
}
