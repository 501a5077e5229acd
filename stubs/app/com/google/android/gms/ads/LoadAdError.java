// Stand-in for the Google Mobile Ads SDK, which is not served: it never fills.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Why an ad request failed: a code, a message and the domain that raised it. */
public final class LoadAdError {
   private final int code;
   private final String message;
   private final String domain;

   public LoadAdError(int code, String message, String domain) {
      this.code = code;
      this.message = message;
      this.domain = domain;
   }

   public int getCode() {
      return code;
   }

   public String getMessage() {
      return message;
   }

   public String getDomain() {
      return domain;
   }

   /** Where a request's listener is read when its answer arrives. */
   interface ListenerSource {
      AdListener listener();
   }

   /**
    * Answers a request as the SDK does when no ad is served: later, on the main thread, with
    * error 3 (no fill). The listener is read then, so one set after loadAd still hears it.
    */
   static void postNoFill(ListenerSource source) {
      new Handler(Looper.getMainLooper()).post(() -> {
         AdListener listener = source.listener();
         if (listener != null) {
            listener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
         }
      });
   }
}
