/*
 * Ad listener attached to the native ad loader; when a load fails it logs the error's domain, code
 * and message under the main screen's log tag.
 */
package com.branenex.documentscanner.ui.main

import android.util.Log

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class AdLoadFailureListener : AdListener() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        val error = "domain: ${loadAdError.domain}, code: ${loadAdError.code}, " +
                "message: ${loadAdError.message}"
        Log.e("MainActivity", "Failed to load native ad with error $error")
    }
}
