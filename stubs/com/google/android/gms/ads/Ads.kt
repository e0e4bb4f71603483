// Stand-in for the Google Mobile Ads SDK, not served here: only the members this project calls.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(private val builder: Builder) {
    /**
     * Answers at once on the caller's thread, unlike the real SDK, which loads over the network
     * and calls back later.
     */
    fun loadAd(request: AdRequest) {
        val id = builder.adUnitId
        if (!id.startsWith("ca-app-pub-")) {
            builder.adListener.onAdFailedToLoad(LoadAdError("Invalid ad unit id: $id"))
            return
        }
        val ad = NativeAd("Headline of $id", "Body of $id", "Open $id", "Advertiser of $id", builder.adListener)
        builder.nativeAdListener?.onNativeAdLoaded(ad)
    }

    class Builder(context: Context, internal val adUnitId: String) {
        internal var nativeAdListener: NativeAd.OnNativeAdLoadedListener? = null
        internal var adListener = AdListener()

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeAdListener = listener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun build() = AdLoader(this)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdFailedToLoad(error: LoadAdError) {}

    open fun onAdClicked() {}
}

class LoadAdError(val message: String)

interface MediaContent
