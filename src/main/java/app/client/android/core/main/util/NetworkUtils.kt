/*
 * Reads the SIM operator code from the telephony service.
 */
package app.client.android.core.main.util

import android.content.Context
import android.telephony.TelephonyManager
import world.letsgo.booster.android.lib.application.LetsBaseApplication

object NetworkUtils {
    /** The SIM operator's MCC+MNC, or null when there is none. */
    fun getDeviceNetworkOperator(): String? {
        val telephony = LetsBaseApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // The result is also null when the service is unavailable, and an empty operator string
        // becomes null.
        return telephony?.networkOperator?.takeIf { it.isNotEmpty() }
    }
}
