/*
 * Shows a splash screen that counts a progress bar up to 100% and then opens MainActivity, while a
 * native ad loads into the same layout. onCreate starts the progress coroutine, and onResume
 * requests an ad. The ad callback stores the ad in nativeAd and fills the binding's ad views
 * through populateAdView. onDestroy later releases whichever ad nativeAd holds, and a failed load
 * is only logged.
 */
package com.branenex.documentscanner.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.button.MaterialButton
import com.branenex.documentscanner.binding.ActivitySplashBinding
import com.branenex.documentscanner.ui.main.MainActivity
import com.branenex.documentscanner.utils.makeGone
import com.branenex.documentscanner.utils.makeInvisible
import com.branenex.documentscanner.utils.makeVisible
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, which the lifecycle runs before onResume, so it is set before any ad
     * callback uses it.
     */
    private lateinit var binding: ActivitySplashBinding
    private var nativeAd: UnifiedNativeAd? = null


    private fun loadNativeAd() {
        val builder =
            AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000")
        builder.forUnifiedNativeAd { unifiedNativeAd ->
            // An ad from an earlier resume is released before it is replaced.
            this.nativeAd?.destroy()
            this.nativeAd = unifiedNativeAd
            populateAdView(unifiedNativeAd)
            // If the activity was destroyed before this ad arrived, onDestroy has already run and
            // cannot release it, so the ad is destroyed here.
            if (isDestroyed) {
                unifiedNativeAd.destroy()
            }
        }
        builder.withAdListener(AdLoadErrorListener())
        builder.build().loadAd(AdRequest.Builder().build())
    }


    /**
     * First hides adLoadView and registers each asset view with adView, then fills those views
     * from the ad. A null body, call to action or icon leaves its view invisible. setNativeAd
     * comes last so the ad view sees every registered and filled asset.
     */
    private fun populateAdView(nativeAd: UnifiedNativeAd) {
        binding.adLoadView.makeGone()
        binding.mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
        binding.adView.mediaView = binding.mediaView
        binding.adView.headlineView = binding.headline
        binding.adView.bodyView = binding.body
        binding.adView.callToActionView = binding.callToAction
        binding.adView.iconView = binding.icon

        (binding.adView.headlineView as TextView).text = nativeAd.headline
        nativeAd.mediaContent.let {
            binding.adView.mediaView.setMediaContent(it)
        }


        if (nativeAd.body == null) {
            binding.adView.bodyView.makeInvisible()
        } else {
            binding.adView.bodyView.makeVisible()
            (binding.adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            binding.adView.callToActionView.makeInvisible()
        } else {
            binding.adView.callToActionView.makeVisible()
            (binding.adView.callToActionView as MaterialButton).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            binding.adView.iconView.makeInvisible()
        } else {
            (binding.adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            binding.adView.iconView.makeVisible()
        }
        binding.adView.setNativeAd(nativeAd)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // lifecycleScope cancels this coroutine when the activity is destroyed, so MainActivity is
        // not started after that. Total time is about 100 × 30 ms plus 200 ms at 50% and 100 ms at
        // 80%, roughly 3.3 s.
        lifecycleScope.launch {
            for (progress in 1..100) {
                binding.loadingProgressBar.progress = progress
                binding.tvLoadingProgress.text = "$progress%"
                when (progress) {
                    50 -> delay(200)
                    80 -> delay(100)
                }
                delay(30)
            }
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            // Removes the splash from the back stack, so Back in MainActivity does not return
            // here.
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad that was stored most recently.
        nativeAd?.destroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to the foreground sends a new ad request, and the
        // latest ad releases and replaces nativeAd.
        loadNativeAd()
    }

    /**
     * Only logs the failure and never retries, so populateAdView is not called and adLoadView
     * stays as it was.
     */
    class AdLoadErrorListener : AdListener() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            val error =
                "domain: " + adError.domain + ", code: " + adError.code + ", " + "message: " + adError.message
            Log.e("SplashActivity", "Failed to load native ad with error $error")
        }
    }

}
