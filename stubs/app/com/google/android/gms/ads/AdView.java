// Stand-in for the Google Mobile Ads SDK, which is not served: it never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/** A banner slot. No banner is ever served, so it stays empty. */
public class AdView extends FrameLayout {
   private String adUnitId;
   private AdSize adSize;

   public AdView(Context context) {
      super(context);
   }

   public AdView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void setAdUnitId(String adUnitId) {
      this.adUnitId = adUnitId;
   }

   public void setAdSize(AdSize adSize) {
      this.adSize = adSize;
   }

   public void loadAd(AdRequest adRequest) {
      Log.i("Ads", "No fill for banner " + adUnitId);
   }
}
