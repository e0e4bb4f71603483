/*
 * Wraps an ad described by the server JSON. Its text fields use optString, so a missing key gives
 * an empty string. impression_url and click_url are required and resolve against the JSON's URL,
 * so a missing one throws during construction, which loadNativeAd reports as a load failure.
 */
package com.adivery.sdk.networks.adivery

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import com.adivery.sdk.Adivery
import com.adivery.sdk.AdiveryNativeCallback
import com.adivery.sdk.Logger
import com.adivery.sdk.NativeAd
import org.json.JSONObject
import java.net.URL
import kotlin.concurrent.thread

class AdiveryNativeAd(
    private val context: Context,
    private val callback: AdiveryNativeCallback,
    json: JSONObject,
    url: URL,
    icon: Drawable?,
    image: Drawable?
) : NativeAd(
    json.optString("headline"),
    json.optString("call_to_action"),
    json.optString("description"),
    json.optString("advertiser"),
    icon,
    image
) {
    private val impressionUrl = URL(url, json.getString("impression_url"))
    private val clickUrl = URL(url, json.getString("click_url")).toString()

    fun recordImpression() {
        // The impression ping runs on its own thread and only logs failures, so onAdShown fires at
        // once whether or not the ping succeeds.
        thread {
            try {
                Adivery.read(impressionUrl)
            } catch (e: Exception) {
                Logger.instance.log("impression failed: $e")
            }
        }
        callback.onAdShown()
    }

    fun recordClick() {
        // Opens the click URL with whatever app handles ACTION_VIEW before reporting the click.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)))
        callback.onAdClicked()
    }
}
