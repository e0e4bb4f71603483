/*
 * Fetches a placement's JSON on a worker thread and always answers the callback from a post to the
 * main looper. JSON with ad_unit_id passes the placement to AdMobAdapter. Any other JSON becomes
 * an AdiveryNativeAd, whose icon and image paths are downloaded relative to the JSON's own URL. An
 * exception while fetching or parsing becomes onAdLoadFailed.
 */
package com.adivery.sdk

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import com.adivery.sdk.networks.admob.AdMobAdapter
import com.adivery.sdk.networks.adivery.AdiveryNativeAd
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.URL
import kotlin.concurrent.thread

object Adivery {
    /** The ad server: placement P's ad is native/P.json under it. */
    var baseUrl = "http://localhost:8000/"

    fun loadNativeAd(context: Context, placementId: String, callback: AdiveryNativeCallback) {
        thread {
            // The outcome is built as a lambda so that the callbacks and the AdMob load run only
            // after the post. An exception thrown by those callbacks is not caught here.
            val answer: () -> Unit = try {
                // The path resolves against baseUrl, so the trailing slash matters: a base ending
                // in ads/ reads ads/native/full.json, while a base ending in ads reads
                // native/full.json beside it.
                val url = URL(URL(baseUrl), "native/$placementId.json")
                val json = JSONObject(String(read(url)))
                // A missing or empty key gives null instead of a drawable.
                fun image(key: String) = json.optString(key).takeIf { it.isNotEmpty() }?.let {
                    val bytes = read(URL(url, it))
                    BitmapDrawable(context.resources, BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                }
                if (json.has("ad_unit_id")) {
                    { AdMobAdapter.load(context, json.getString("ad_unit_id"), callback) }
                } else {
                    val ad = AdiveryNativeAd(context, callback, json, url, image("icon"), image("image"));
                    { callback.onAdLoaded(ad) }
                }
            } catch (e: Exception) {
                { callback.onAdLoadFailed("No ad for placement $placementId: $e") }
            }
            Handler(Looper.getMainLooper()).post(answer)
        }
    }

    /**
     * Buffers the whole body in memory. closeQuietly runs even if copying throws, and the
     * exception still reaches the caller.
     */
    internal fun read(url: URL): ByteArray {
        val input = url.openStream()
        val output = ByteArrayOutputStream()
        try {
            IoUtils.copyStream(input, output)
        } finally {
            IoUtils.closeQuietly(input)
        }
        return output.toByteArray()
    }
}
