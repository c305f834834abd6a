/*
 * Guards the analytics SDK start with a flag. prepare starts the SDK once; after reset clears the
 * flag, the next prepare starts it again.
 */
package app.notify

import com.appsflyer.AppsFlyerLib
import world.letsgo.booster.android.lib.application.LetsBaseApplication

/**
 * Starts the analytics services once, before the first send, and lets the VPN reset them when the
 * network under them changes.
 */
object ServiceController {
    private var prepared = false

    @Synchronized
    fun prepare() {
        if (prepared) return
        AppsFlyerLib.getInstance().start(LetsBaseApplication.getAppContext())
        prepared = true
    }

    @Synchronized
    fun reset() {
        prepared = false
    }
}
