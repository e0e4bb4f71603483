/*
 * A FrameLayout that inflates a publisher layout of slot views, requests a native ad for a
 * placement and fills those slots with the ad's text, icon and media. loadAd passes nativeCallback
 * to Adivery.loadNativeAd, and a successful load notifies the listener and then goes through
 * setNativeAd. setNativeAd releases the previous ad, stores the new one and calls refreshViews,
 * which binds it through the Adivery or AdMob path depending on the ad's type. Layout inflation
 * and ad loading can happen in either order because both end in refreshViews. Detaching from the
 * window stops impression tracking and releases the ad.
 */
package com.adivery.sdk

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.adivery.sdk.networks.adivery.AdiveryNativeAd
import com.adivery.sdk.networks.admob.AdMobNativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class AdiveryNativeAdView : FrameLayout {
    private var placementId: String? = null
    private var nativeAd: NativeAd? = null
    private var adMobView: NativeAdView? = null
    var headlineView: TextView? = null
    var descriptionView: TextView? = null
    var advertiserView: TextView? = null
    var callToActionView: Button? = null
    var iconView: ImageView? = null
    private var listener: AdiveryAdListener? = null

    /**
     * Forwards load, show and click events to the listener; on load the listener is told before
     * the ad is bound into the views.
     */
    private val nativeCallback = object : AdiveryNativeCallback {
        override fun onAdLoadFailed(reason: String) = notifyError(reason)

        override fun onAdShowFailed(reason: String) {
            notifyError(reason)
        }

        override fun onAdShown() = notifyAdShown()

        override fun onAdLoaded(ad: NativeAd) {
            notifyAdLoaded()
            setNativeAd(ad)
        }

        override fun onAdClicked() {
            notifyAdClicked()
        }
    }

    /**
     * Every constructor reads the XML attributes after the superclass is built, so a layout given
     * in XML is inflated at construction.
     */
    constructor(context: Context) : super(context, null) {
        applyAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        applyAttributes(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        applyAttributes(context, attrs)
    }

    /**
     * The old ad is released first, so its click listener is cleared and an AdMob ad is destroyed
     * before the reference is replaced.
     */
    private fun setNativeAd(nativeAd: NativeAd) {
        releaseNativeAd()
        this.nativeAd = nativeAd
        refreshViews()
    }

    /**
     * Both TypedArrays are recycled in finally even if a read throws; a layout id of -1 means no
     * layout attribute, so nothing is inflated, while placementId is overwritten on every call,
     * possibly with null.
     */
    fun applyAttributes(context: Context, attrs: AttributeSet?) {
        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.AdiveryNativeAdView,
            0,
            0
        )
        val adAttributes = context.theme.obtainStyledAttributes(attrs, R.styleable.Ad, 0, 0)
        val nativeAdLayout: Int
        try {
            nativeAdLayout =
                attributes.getResourceId(R.styleable.AdiveryNativeAdView_adivery_native_ad_layout, -1)
            placementId = adAttributes.getString(R.styleable.Ad_placement_id)
        } finally {
            attributes.recycle()
            adAttributes.recycle()
        }
        if (nativeAdLayout != -1) {
            setNativeAdLayout(nativeAdLayout)
        }
    }

    fun setNativeAdLayout(layoutRes: Int) {
        // Clearing children first drops the previous layout's slots and any AdMob wrapper before
        // the new layout is inflated.
        removeAllViews()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(layoutRes, this, true)
        headlineView = findViewById(R.id.adivery_headline)
        descriptionView = findViewById(R.id.adivery_description)
        advertiserView = findViewById(R.id.adivery_advertiser)
        callToActionView = findViewById(R.id.adivery_call_to_action)
        iconView = findViewById(R.id.adivery_icon)

        // A missing headline or call-to-action id throws IllegalArgumentException; the other slots
        // may be absent and are skipped by the null checks in setTextOrHide and setImageOrHide.
        require(headlineView != null) { "You must provide adivery_headline in native ad layout." }
        require(callToActionView != null) { "You must provide adivery_call_to_action in native ad layout." }
        refreshViews()
    }

    fun setPlacementId(placementId: String?) {
        this.placementId = placementId
    }

    fun loadAd(placementId: String?) {
        setPlacementId(placementId)
        loadAd()
    }

    fun loadAd() {
        // Without a placement id no request is made and the listener gets no callback.
        val placementId = placementId ?: return
        Adivery.loadNativeAd(context, placementId, nativeCallback)
    }

    fun unregisterViews() {
        AdTrackingHelper.instance.stopTracking(this)
    }

    fun releaseNativeAd() {
        callToActionView?.setOnClickListener(null)
        if (nativeAd is AdMobNativeAd) {
            (nativeAd as AdMobNativeAd).nativeAd.destroy()
        }
    }

    fun notifyError(reason: String?) {
        listener?.onError(reason)
    }

    fun refreshViews() {
        // Tracking is stopped and the last AdMob wrapper removed before rebinding, so repeated
        // refreshes do not stack trackers or wrappers.
        unregisterViews()
        removeView(adMobView)
        // Binding waits until both an ad and a layout with a call-to-action exist, whichever
        // arrives second triggers it.
        if (nativeAd != null && callToActionView != null) {
            if (nativeAd is AdiveryNativeAd) {
                bindAdiveryNativeAd()
            }
            if (nativeAd is AdMobNativeAd) {
                bindAdMobNativeAd()
            }
        }
    }


    /**
     * The cast relies on refreshViews having checked the type, and the forced unwraps rely on
     * setNativeAdLayout having required the headline and call-to-action.
     */
    fun bindAdiveryNativeAd() {
        val nativeAd = nativeAd as AdiveryNativeAd

        //Impressions tracking
        AdTrackingHelper.instance.trackImpressions(
            this,
            1000L,
            0.9f,
            object : AdTrackingHelper.ImpressionCallback {
                override fun recordImpression() {
                    nativeAd.recordImpression()
                }

                override fun unregisterView() {
                    AdTrackingHelper.instance.stopTracking(this@AdiveryNativeAdView)
                }

            })

        //Default text
        headlineView!!.text = nativeAd.headline
        callToActionView!!.text = nativeAd.callToAction

        //CTA tracking
        callToActionView!!.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                nativeAd.recordClick()
            }
        })

        // A null description or advertiser becomes an empty string, which setTextOrHide hides, for
        // example a null advertiser leaves that slot GONE.
        setTextOrHide(descriptionView, nativeAd.description ?: "")
        setTextOrHide(advertiserView, nativeAd.advertiser ?: "")

        setImageOrHide(iconView, nativeAd.icon)

        //Media body
        findViewById<AdiveryNativeAdMediaView>(R.id.adivery_image)?.setMediaImage(nativeAd.image)
    }

    /**
     * A missing slot is ignored; null or empty text sets GONE, anything else shows the view and
     * sets the text.
     */
    fun setTextOrHide(view: TextView?, text: String?) {
        if (view == null) return
        if (TextUtils.isEmpty(text)) {
            view.visibility = GONE
        } else {
            view.visibility = VISIBLE
            view.text = text
        }
    }

    /**
     * A missing slot is ignored; a null drawable sets the view GONE, otherwise it is shown with
     * the image.
     */
    fun setImageOrHide(view: ImageView?, image: Drawable?) {
        if (view == null) return
        if (image == null) {
            view.visibility = GONE
            return
        }
        view.visibility = VISIBLE
        view.setImageDrawable(image)
    }

    /**
     * Builds a fresh NativeAdView on each bind in place of the last one, registering the existing
     * slot views with it so AdMob can handle clicks and impressions.
     */
    fun bindAdMobNativeAd() {
        val nativeAd = nativeAd as AdMobNativeAd
        // The wrapper is kept in adMobView so the next refreshViews can remove it.
        val adView = NativeAdView(context).also { adMobView = it }
        AdTrackingHelper.instance.trackImpressions(
            this,
            1000L,
            0.9f,
            object : AdTrackingHelper.ImpressionCallback {
                override fun recordImpression() {
                    nativeAd.recordImpression()
                }

                override fun unregisterView() {
                    AdTrackingHelper.instance.stopTracking(this@AdiveryNativeAdView)
                }

            })
        headlineView?.text = nativeAd.headline
        callToActionView?.text = nativeAd.callToAction
        adView.headlineView = headlineView
        adView.callToActionView = callToActionView
        setTextOrHide(descriptionView, nativeAd.description ?: "")
        setTextOrHide(advertiserView, nativeAd.advertiser ?: "")
        setImageOrHide(iconView, nativeAd.icon)
        val mediaBody = findViewById<AdiveryNativeAdMediaView>(R.id.adivery_image)
        // The AdMob MediaView is only used when its class is present at runtime
        if (isMediaViewAvailable()) {
            // When the media slot is absent, the safe call leaves mediaView or imageView null on
            // the wrapper.
            adView.mediaView = mediaBody?.setMediaContent(nativeAd.nativeAd.mediaContent)
        } else {
            adView.imageView = mediaBody?.setMediaImage(nativeAd.image)
        }
        adView.bodyView = descriptionView
        adView.advertiserView = advertiserView
        adView.iconView = iconView
        // All slot views are assigned before the ad is handed to the wrapper, which is then added
        // as the last child.
        adView.setNativeAd(nativeAd.nativeAd)
        addView(adView)
    }


    /**
     * The class lookup runs on every call; ClassNotFoundException maps to false.
     */
    fun isMediaViewAvailable(): Boolean {
        return try {
            Class.forName("com.google.android.gms.ads.nativead.MediaView")
            true
        } catch (ex: ClassNotFoundException) {
            false
        }
    }

    /**
     * Restores the call-to-action click listener that releaseNativeAd cleared on detach, but only
     * for Adivery ads.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (nativeAd is AdiveryNativeAd) {
            callToActionView?.setOnClickListener {
                (nativeAd as AdiveryNativeAd).recordClick()
            }
        }
    }

    /**
     * After this an AdMob ad has been destroyed and is not rebound on reattach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterViews()
        releaseNativeAd()
    }

    /**
     * The listener is optional; each notify method does nothing when it is null.
     */
    fun notifyAdLoaded() {
        listener?.onAdLoaded()
    }

    fun notifyAdClicked() {
        listener?.onAdClicked()
    }

    fun notifyAdShown() {
        listener?.onAdShown()
    }

    /**
     * Replaces any earlier listener; null turns off all callbacks.
     */
    fun setListener(listener: AdiveryAdListener?) {
        this.listener = listener
    }
}
