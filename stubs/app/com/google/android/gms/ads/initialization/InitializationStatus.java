// Stand-in for the Google Mobile Ads SDK, which is not served: it never fills.
package com.google.android.gms.ads.initialization;

/** The state MobileAds.initialize reports; the stand-in has no adapters to list. */
public final class InitializationStatus {
}
