/*
 * Fields that every network's ad supplies to the view; any may be null.
 */
package com.adivery.sdk

import android.graphics.drawable.Drawable

abstract class NativeAd(
    val headline: String?,
    val callToAction: String?,
    val description: String?,
    val advertiser: String?,
    val icon: Drawable?,
    val image: Drawable?
)
