/*
 * Stand-in for the Google Mobile Ads SDK's entry point (the SDK is not served): initializes at once.
 */
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: (InitializationStatus) -> Unit) {
        // The listener runs before initialize returns, whereas the SDK calls it only after
        // initialization completes.
        listener(InitializationStatus(mapOf("stand-in" to "READY")))
    }
}
