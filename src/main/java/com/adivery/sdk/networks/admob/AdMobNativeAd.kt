/*
 * Handles placements that Google's network fills. AdMobAdapter builds an AdLoader whose loaded ad
 * is wrapped in AdMobNativeAd, using the ad's text, its icon and its first image. Load failures
 * and clicks are forwarded to the same AdiveryNativeCallback. The wrapper exposes the Google ad as
 * nativeAd.
 */
package com.adivery.sdk.networks.admob

import android.content.Context
import com.adivery.sdk.AdiveryNativeCallback
import com.adivery.sdk.NativeAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd as GoogleNativeAd

class AdMobNativeAd(val nativeAd: GoogleNativeAd, private val callback: AdiveryNativeCallback) : NativeAd(
    nativeAd.headline,
    nativeAd.callToAction,
    nativeAd.body,
    nativeAd.advertiser,
    nativeAd.icon?.drawable,
    nativeAd.images.firstOrNull()?.drawable
) {
    /**
     * Only reports onAdShown; unlike AdiveryNativeAd, it sends no ping.
     */
    fun recordImpression() {
        callback.onAdShown()
    }
}

/** Loads a placement that Google's network fills, through the Google Mobile Ads SDK. */
internal object AdMobAdapter {
    fun load(context: Context, adUnitId: String, callback: AdiveryNativeCallback) {
        AdLoader.Builder(context, adUnitId)
            .forNativeAd { callback.onAdLoaded(AdMobNativeAd(it, callback)) }
            .withAdListener(object : AdListener() {
                // The SDK's error message becomes the failure reason, for example the text the
                // listener logs after "onError:".
                override fun onAdFailedToLoad(error: LoadAdError) = callback.onAdLoadFailed(error.message)

                override fun onAdClicked() = callback.onAdClicked()
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
