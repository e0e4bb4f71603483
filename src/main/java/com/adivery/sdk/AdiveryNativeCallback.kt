/*
 * Receives a native ad's load result, show events and clicks.
 */
package com.adivery.sdk

interface AdiveryNativeCallback {
    fun onAdLoaded(ad: NativeAd)

    fun onAdLoadFailed(reason: String)

    fun onAdShowFailed(reason: String)

    fun onAdShown()

    fun onAdClicked()
}
