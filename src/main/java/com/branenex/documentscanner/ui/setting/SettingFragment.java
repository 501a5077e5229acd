/*
 * Builds the settings screen from an XML preference resource, with a banner ad added under the
 * preference list. Once the view exists, it starts loading an interstitial ad, and that ad's
 * listener shows it as soon as the load completes. The banner is set up in onCreateView and the
 * interstitial in onViewCreated, so both ads are requested again whenever the fragment's view is
 * recreated.
 */
package com.branenex.documentscanner.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.branenex.documentscanner.R;

public final class SettingFragment extends PreferenceFragmentCompat {
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The cast relies on the superclass returning a LinearLayout as its root view. addView below
      // then appends the banner after the preference list.
      LinearLayout layout = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
      AdView bottomBannerAd = new AdView(this.getContext());
      bottomBannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
      bottomBannerAd.setAdSize(new AdSize(470, 60));
      AdRequest adRequest = (new AdRequest.Builder()).build();
      bottomBannerAd.loadAd(adRequest);
      layout.addView(bottomBannerAd);
      return layout;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      InterstitialAd interstitialAd = new InterstitialAd(this.requireContext());
      interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
      interstitialAd.loadAd((new AdRequest.Builder()).build());
      // The listener keeps a reference to this same ad object so that its callback can show it.
      interstitialAd.setAdListener(new InterstitialCallback(interstitialAd));
   }

   @Override
   public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      setPreferencesFromResource(R.xml.setting_prefernces, rootKey);
   }
}
