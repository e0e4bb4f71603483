/*
 * Polls a view's on-screen share on the main looper every 100 ms and, once the share has stayed at
 * or above ratio for ms in a row, calls recordImpression and then unregisterView, and stops
 * polling. The trackers map keeps at most one pending poller per view, so tracking a view again,
 * or calling stopTracking, cancels the earlier poller first.
 */
package com.adivery.sdk

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View

/** Records an impression once a view has been at least ratio visible for ms in a row. */
class AdTrackingHelper {
    private val handler = Handler(Looper.getMainLooper())
    private val trackers = HashMap<View, Runnable>()

    fun trackImpressions(view: View, ms: Long, ratio: Float, callback: ImpressionCallback) {
        stopTracking(view)
        var visibleSince = Long.MAX_VALUE
        val tracker = object : Runnable {
            override fun run() {
                val now = SystemClock.uptimeMillis()
                // A tick below ratio resets the start to MAX_VALUE, which keeps now - visibleSince
                // negative. With ms 1000, a view that is visible from 0, hidden at 600 and shown
                // again at 800 restarts its count at the first visible tick, so the impression
                // waits until about 1800.
                visibleSince = if (visibleRatio(view) < ratio) Long.MAX_VALUE else minOf(visibleSince, now)
                if (now - visibleSince >= ms) {
                    callback.recordImpression()
                    callback.unregisterView()
                } else {
                    // After an impression the poller is not reposted, so each call records at most
                    // one impression.
                    handler.postDelayed(this, 100)
                }
            }
        }
        trackers[view] = tracker
        handler.post(tracker)
    }

    fun stopTracking(view: View) {
        trackers.remove(view)?.let { handler.removeCallbacks(it) }
    }

    private fun visibleRatio(view: View): Float {
        val rect = Rect()
        if (!view.isShown || view.width == 0 || view.height == 0 || !view.getGlobalVisibleRect(rect)) return 0f
        // A 100x200 view with a 100x100 part on screen gives 0.5.
        return rect.width().toFloat() * rect.height() / (view.width.toFloat() * view.height)
    }

    interface ImpressionCallback {
        fun recordImpression()

        fun unregisterView()
    }

    companion object {
        val instance = AdTrackingHelper()
    }
}
