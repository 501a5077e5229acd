// Stand-in for the Google Mobile Ads SDK, which is not served: it never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** The SDK's entry point. Initializing has nothing to start; the listener is told on the main thread. */
public final class MobileAds {
   private MobileAds() {
   }

   public static void initialize(Context context, OnInitializationCompleteListener listener) {
      new Handler(Looper.getMainLooper())
            .post(() -> listener.onInitializationComplete(new InitializationStatus()));
   }
}
