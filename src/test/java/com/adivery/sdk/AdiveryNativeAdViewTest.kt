/*
 * Runs ExampleActivity under Robolectric against ad JSON files under stubs/ad-server/. Each test
 * checks behaviour by counting the messages that the activity's listener logs under the Adivery
 * tag. await drains the main looper and sleeps in real time, because loads run on worker threads
 * that post back. pass advances the paused looper's clock, which drives the 100 ms impression
 * poller without real waiting.
 */
package com.adivery.sdk

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.adivery.sdk.networks.admob.AdMobNativeAd
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdiveryNativeAdViewTest {
    private val looper get() = shadowOf(Looper.getMainLooper())
    private lateinit var activity: Activity
    private lateinit var view: AdiveryNativeAdView

    @Before
    fun startExample() {
        // setup runs onCreate, whose loadAd call must answer before any test body runs.
        Adivery.baseUrl = File("stubs/ad-server/").toURI().toString()
        activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        view = activity.requireViewById(R.id.native_ad_view)
        await("onAdLoaded")
    }

    /**
     * Matches by prefix, so "onError" also counts "onError: reason". Counts accumulate over every
     * load within one test.
     */
    private fun count(message: String) = ShadowLog.getLogsForTag("Adivery").count { it.msg.startsWith(message) }

    private fun await(message: String, times: Int = 1) {
        // Up to 250 rounds of 20 ms, about five seconds, before the test fails.
        repeat(250) {
            looper.idle()
            if (count(message) >= times) return
            Thread.sleep(20)
        }
        fail("never heard $message")
    }

    private fun pass(ms: Long) = looper.idleFor(Duration.ofMillis(ms))

    private fun detach() = (view.parent as ViewGroup).also { it.removeView(view) }

    @Test
    fun xmlAttributesInflateLayoutAndKeepPlacement() {
        assertEquals("Full ad headline", view.headlineView!!.text.toString())
        // A view built in code, without XML attributes, is expected to inflate no layout.
        assertEquals(0, AdiveryNativeAdView(activity).childCount)
    }

    @Test
    fun setNativeAdLayoutRequiresHeadline() {
        val error = runCatching { view.setNativeAdLayout(android.R.layout.simple_list_item_1) }.exceptionOrNull()
        assertEquals("You must provide adivery_headline in native ad layout.", error!!.message)
    }

    @Test
    fun loadAdShowsEveryFieldAndHidesEmptyOnes() {
        assertEquals("Install", view.callToActionView!!.text)
        assertEquals("Full ad description", view.descriptionView!!.text)
        assertEquals("Full advertiser", view.advertiserView!!.text)
        val media = view.requireViewById<AdiveryNativeAdMediaView>(R.id.adivery_image)
        assertTrue(view.iconView!!.drawable != null && (media.getChildAt(0) as ImageView).drawable != null)

        view.loadAd("short")
        // The short placement lacks these fields, so each of their slots must end up GONE.
        await("onAdLoaded", 2)
        for (slot in listOf(view.descriptionView!!, view.advertiserView!!, view.iconView!!, media)) {
            assertEquals(View.GONE, slot.visibility)
        }
    }

    @Test
    fun loadAdErrorsReachListenerAndNoPlacementDoesNothing() {
        view.loadAd("unknown")
        await("onError: No ad for placement unknown")
        // Port 1 is expected to refuse the connection, which turns the next load into a second
        // onError.
        Adivery.baseUrl = "http://localhost:1/"
        view.loadAd("full")
        await("onError", 2)
        view.loadAd(null)
        // The fixed sleep gives any stray worker time to post, so that the final count can show
        // that a null placement gave no callback.
        Thread.sleep(300)
        looper.idle()
        assertEquals(2, count("onError"))
    }

    @Test
    fun impressionNeedsOneSecondVisibleInARowAndAttached() {
        pass(600)
        view.visibility = View.INVISIBLE
        pass(200)
        view.visibility = View.VISIBLE
        // The visible run restarts at about 800 and has lasted only about 900 ms here, so no
        // impression has been recorded yet.
        pass(900)
        assertEquals(0, count("onAdShown"))
        // This stretch completes the first impression. The reloaded ad then gets only 500 ms
        // before it is detached, so a final count of 1 shows that detaching stops tracking.
        pass(3000)
        view.loadAd("full")
        await("onAdLoaded", 2)
        pass(500)
        detach()
        pass(3000)
        assertEquals(1, count("onAdShown"))
    }

    @Test
    fun clickOpensClickUrlAndStillWorksAfterReattach() {
        view.callToActionView!!.performClick()
        assertEquals("https://example.com/full", shadowOf(activity).nextStartedActivity.dataString)
        // The view is removed and added back to the same parent, and its second click must still
        // report onAdClicked.
        detach().addView(view)
        view.callToActionView!!.performClick()
        assertEquals(2, count("onAdClicked"))
    }

    @Test
    fun googleFilledPlacementLoadsThroughAdLoader() {
        view.loadAd("google")
        await("onAdLoaded", 2)
        assertEquals("Headline of ca-app-pub-3940256099942544/2247696110", view.headlineView!!.text.toString())
        // The Google ad is expected inside a NativeAdView added as the view's last child, with a
        // MediaView in the media slot.
        assertTrue(view.getChildAt(view.childCount - 1) is NativeAdView)
        assertTrue(view.requireViewById<ViewGroup>(R.id.adivery_image).getChildAt(0) is MediaView)
        view.callToActionView!!.performClick()
        assertEquals(1, count("onAdClicked"))
        pass(1100)
        assertEquals(1, count("onAdShown"))
        // Reads the private field reflectively to check that detaching destroys the Google ad.
        val ad = view.javaClass.getDeclaredField("nativeAd").apply { isAccessible = true }.get(view) as AdMobNativeAd
        detach()
        assertTrue(ad.nativeAd.isDestroyed)

        // An id without the ca-app-pub- prefix makes the stub AdLoader fail at once.
        view.loadAd("google-invalid")
        await("onError: Invalid ad unit id")
        view.loadAd("full")
        await("onAdLoaded", 3)
        // After a Google ad, loading an own ad must leave a single child, so the NativeAdView
        // wrapper has to go.
        assertEquals(1, view.childCount)
    }
}
