/*
 * Callback handed to MobileAds.initialize by the main screen; it takes no action when ad SDK
 * initialization completes.
 */
package com.branenex.documentscanner.ui.main

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object AdInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {

    }
}
