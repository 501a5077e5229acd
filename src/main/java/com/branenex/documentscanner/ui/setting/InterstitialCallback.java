/*
 * Shows an interstitial ad the moment it finishes loading, then clears the main screen's show-ad
 * flag so the ad is not shown again.
 */
package com.branenex.documentscanner.ui.setting;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.branenex.documentscanner.ui.main.MainActivity;

public final class InterstitialCallback extends AdListener {
   final InterstitialAd interstitialAd;

   InterstitialCallback(InterstitialAd interstitialAd) {
      this.interstitialAd = interstitialAd;
   }

   // Shows the interstitial once it is ready.
   @Override
   public void onAdLoaded() {
      super.onAdLoaded();
      // The check guards show(). If the ad is not ready, it only logs, and the flag keeps its
      // current value.
      if (this.interstitialAd.isLoaded()) {
         this.interstitialAd.show();
         MainActivity.Companion.setShouldShowAd(false);
      } else {
         Log.d("SettingFragment", "The interstitial wasn't loaded yet.");
      }

   }
}
