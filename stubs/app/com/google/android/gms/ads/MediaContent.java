// Stand-in for the Google Mobile Ads SDK, which is not served: it never fills.
package com.google.android.gms.ads;

/** A native ad's main image or video. */
public interface MediaContent {
}
