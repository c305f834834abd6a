/*
 * Stand-in for the Google Mobile Ads SDK's banner views (the SDK is not served). It has no ad
 * network: loading an ad unit shows a plain placeholder naming the unit and reports through the
 * listener (loaded, or failed with ERROR_CODE_INVALID_REQUEST when no unit is set).
 */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

open class BaseAdView(context: Context) : FrameLayout(context) {
    private var adUnitId: String? = null
    private var adListener: AdListener? = null
    var isPaused = false
        private set

    fun setAdUnitId(id: String) {
        adUnitId = id
    }

    fun setAdListener(listener: AdListener) {
        adListener = listener
    }

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            val unit = adUnitId
            // With no unit set, this stub reports a failed load to the listener and never checks
            // the ad size, whereas the SDK throws IllegalStateException when the ad unit ID or ad
            // size is unset at loadAd.
            if (unit.isNullOrEmpty()) {
                adListener?.onAdFailedToLoad(LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "no ad unit", "stand-in"))
                return@post
            }
            removeAllViews()
            addView(TextView(context).apply {
                text = "Ad · $unit"
                gravity = Gravity.CENTER
                setTextColor(Color.BLACK)
                setBackgroundColor(Color.parseColor("#FFE082"))
            }, LayoutParams(LayoutParams.MATCH_PARENT, (50 * resources.displayMetrics.density).toInt()))
            adListener?.onAdLoaded()
        }
    }

    fun destroy() {
        removeAllViews()
        adListener = null
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }
}

class AdView(context: Context) : BaseAdView(context) {
    private var adSize: AdSize? = null

    fun setAdSize(size: AdSize) {
        adSize = size
    }
}
