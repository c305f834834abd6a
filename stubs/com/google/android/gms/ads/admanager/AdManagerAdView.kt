/*
 * Stand-in for the Google Mobile Ads SDK's Ad Manager banner and request (the SDK is not served).
 */
package com.google.android.gms.ads.admanager

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.BaseAdView

class AdManagerAdView(context: Context) : BaseAdView(context) {
    var sizes: List<AdSize> = emptyList()
        private set

    fun setAdSizes(vararg adSizes: AdSize) {
        sizes = adSizes.toList()
    }
}

class AdManagerAdRequest private constructor() : AdRequest() {
    class Builder : AdRequest.Builder() {
        override fun build(): AdManagerAdRequest = AdManagerAdRequest()
    }
}
