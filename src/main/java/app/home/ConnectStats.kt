/*
 * Adds one to a stored counter per call. A missing key reads as 0, so the first call stores 1.
 */
package app.home

import world.letsgo.booster.android.lib.application.LetsBaseApplication

/** Counts the connect taps that start a connection. */
object ConnectStats {
    fun addPvConnect() {
        val store = LetsBaseApplication.MK
        store.encode("pv_connect_count", store.decodeInt("pv_connect_count", 0) + 1)
    }
}
