/*
 * Stand-in for the Intercom messenger SDK (io.intercom.android:intercom-sdk is not served): a plain
 * client that records that the messenger was asked for.
 */
package io.intercom.android.sdk

class Intercom private constructor() {
    var messengerShown = 0
        private set

    fun displayMessenger() {
        messengerShown++
    }

    companion object {
        private val client = Intercom()

        @JvmStatic
        fun client(): Intercom = client
    }
}
