// Stand-in for the Google Mobile Ads SDK, which is not served: it never fills.
package com.google.android.gms.ads;

/** One ad request; it carries no targeting. */
public final class AdRequest {
   private AdRequest() {
   }

   public static final class Builder {
      public AdRequest build() {
         return new AdRequest();
      }
   }
}
