/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (the SDK is not served).
 */
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
}
