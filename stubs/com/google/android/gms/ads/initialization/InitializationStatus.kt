/*
 * Stand-in for the Google Mobile Ads SDK's initialization (the SDK is not served).
 */
package com.google.android.gms.ads.initialization

/**
 * The statuses are plain strings here, not the SDK's AdapterStatus objects.
 */
class InitializationStatus(val adapterStatusMap: Map<String, String>)
