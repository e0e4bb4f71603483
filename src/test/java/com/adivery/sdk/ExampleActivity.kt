/*
 * Hosts the ad view from example_activity and logs every listener event under the Adivery tag with
 * a fixed prefix, which the tests count. It starts a load in onCreate, so a load begins as soon as
 * the activity is created.
 */
package com.adivery.sdk

import android.app.Activity
import android.os.Bundle

class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.example_activity)
        val adView = requireViewById<AdiveryNativeAdView>(R.id.native_ad_view)
        adView.setListener(object : AdiveryAdListener() {
            override fun onAdLoaded() = Logger.instance.log("onAdLoaded")

            override fun onAdShown() = Logger.instance.log("onAdShown")

            override fun onAdClicked() = Logger.instance.log("onAdClicked")

            override fun onError(reason: String?) = Logger.instance.log("onError: $reason")
        })
        adView.loadAd()
    }
}
