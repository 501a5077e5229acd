// Stand-in for the Google Mobile Ads SDK, which is not served: it never fills.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad. No ad is ever served, so it is never loaded and show() does nothing. */
public final class InterstitialAd {
   private String adUnitId;
   private AdListener adListener;

   public InterstitialAd(Context context) {
   }

   public String getAdUnitId() {
      return adUnitId;
   }

   public void setAdUnitId(String adUnitId) {
      this.adUnitId = adUnitId;
   }

   public AdListener getAdListener() {
      return adListener;
   }

   public void setAdListener(AdListener adListener) {
      this.adListener = adListener;
   }

   public boolean isLoaded() {
      return false;
   }

   public void show() {
   }

   public void loadAd(AdRequest adRequest) {
      LoadAdError.postNoFill(() -> adListener);
   }
}
