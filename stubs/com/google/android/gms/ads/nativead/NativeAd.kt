// Stand-in for the Google Mobile Ads SDK, not served here: only the members this project calls.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.MediaContent

class NativeAd internal constructor(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String?,
    internal val adListener: AdListener
) {
    val icon: Image? = null
    val images: List<Image> = emptyList()
    val mediaContent: MediaContent? = null
    var isDestroyed = false
        private set

    fun destroy() {
        isDestroyed = true
    }

    abstract class Image {
        abstract val drawable: Drawable?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

class NativeAdView(context: Context) : FrameLayout(context) {
    var headlineView: View? = null
    var callToActionView: View? = null
    var bodyView: View? = null
    var advertiserView: View? = null
    var iconView: View? = null
    var imageView: View? = null
    var mediaView: MediaView? = null

    /**
     * Only the call-to-action view reports clicks, and nothing records impressions, unlike the
     * real view, which tracks both on its registered assets.
     */
    fun setNativeAd(ad: NativeAd) {
        callToActionView?.setOnClickListener { ad.adListener.onAdClicked() }
    }
}

class MediaView(context: Context) : FrameLayout(context) {
    var mediaContent: MediaContent? = null
}
