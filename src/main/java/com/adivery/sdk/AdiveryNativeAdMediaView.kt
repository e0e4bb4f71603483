/*
 * Shows one child at a time: each setter clears earlier children, adds a new ImageView or
 * MediaView and returns it to the caller.
 */
package com.adivery.sdk

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.MediaView

/** The media slot of an ad layout: the ad's image, or the Google ad's media content. */
class AdiveryNativeAdMediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun setMediaImage(image: Drawable?): ImageView {
        // A null image hides the slot, but an empty ImageView is still added and returned.
        visibility = if (image == null) GONE else VISIBLE
        removeAllViews()
        return ImageView(context).also { it.setImageDrawable(image); addView(it) }
    }

    fun setMediaContent(mediaContent: MediaContent?): MediaView {
        // Stays visible even when mediaContent is null.
        visibility = VISIBLE
        removeAllViews()
        return MediaView(context).also { it.mediaContent = mediaContent; addView(it) }
    }
}
