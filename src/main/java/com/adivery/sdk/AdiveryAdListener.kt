/*
 * No-op defaults, so subclasses override only the events they need.
 */
package com.adivery.sdk

open class AdiveryAdListener {
    open fun onAdLoaded() {}

    open fun onAdShown() {}

    open fun onAdClicked() {}

    open fun onError(reason: String?) {}
}
