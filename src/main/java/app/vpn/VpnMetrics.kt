/*
 * Records each VPN connection attempt as a performance trace, log lines and analytics events.
 * onVpnConnectStart stamps the start time and opens a trace. onVpnConnectSuccess or
 * onVpnConnectFailed then measures elapsed time from that stamp, closes and clears the trace, and
 * sends events. The connected flag is set on success and cleared on disconnect, and it decides
 * whether onVpnDisconnected reports the selected line or "auto". State lives in this singleton's
 * fields, so a start call must come before an outcome call for the timings to mean anything.
 */
package app.vpn

import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace
import java.util.Locale
import app.analytics.EventParams
import app.analytics.EventTracker
import app.analytics.UserAnalytics
import app.notify.AppLogger
import app.install.InstallTracker
import app.vpn.model.ConnectResult
import app.vpn.model.NodeLocation
import world.letsgo.booster.android.lib.application.LetsBaseApplication

object VpnMetrics {
    /**
     * Open trace for the current attempt; it is null before any start and after an outcome closes
     * it, so a second outcome call does not stop it again.
     */
    private var trace: Trace? = null
    private var connected = false
    /**
     * Wall-clock stamp from onVpnConnectStart that each outcome subtracts; for example, a start at
     * 10000 and a success at 12500 give 2500 ms.
     */
    private var connectStartMillis = 0L


    fun onVpnConnectStart() {
        AppLogger.log("DIProxyService", "ProxyService Life Manager DIProxyService onVPNConnectStart")

        connectStartMillis = System.currentTimeMillis()

        trace = Firebase.performance.newTrace("Connect")
        trace?.start()

        // record event
        val eventParams = EventParams()

        ProxyServiceManager.instance.getSelectedLine()?.let {
            eventParams.put("Action", it)
        }

        // Time is 0 here; the outcome events fill the same key with the elapsed milliseconds.
        eventParams.put("Time", 0)
        EventTracker.trackEvent(eventParams, 3, "Link_Start")
    }

    // successed
    fun onVpnConnectSuccess(result: ConnectResult?) {
        val usedTime = System.currentTimeMillis() - connectStartMillis

        val userCountry =
            LetsBaseApplication.preferences().getString("user_current_country", "-")
        val nodeCountry = ProxyServiceManager.instance.selectedCountry
        AppLogger.log(
            "DIProxyService",
            "ProxyService Life Manager DIProxyService onVPNConnectSuccess: connectUsedTime=${usedTime} userCountry=${userCountry} nodeCountry=${nodeCountry}"
        )

        // Marks success so that a later disconnect reports the selected line instead of "auto".
        connected = true

        // stop perf trace
        trace?.let {
            it.putMetric("Connected", usedTime)
            it.putAttribute("Result", "Success")
            it.putAttribute("UserCountry", userCountry.uppercase(Locale.getDefault()))
            it.putAttribute("NodeCountry", nodeCountry.uppercase(Locale.getDefault()))

            UserAnalytics.stopTrace(it)
            trace = null
        }

        // record event:
        val nodeLink =
            LetsBaseApplication.preferences().getString("user_current_country", "00")

        val eventParams = EventParams()
        ProxyServiceManager.instance.getSelectedLine()?.let {
            eventParams.put("Action", it)
        }

        eventParams.put("Time", usedTime)
        result?.location()?.let {
            it.name()?.let {
                eventParams.put("Local", it)
            }
        }
        // nodeLink reads the same user_current_country preference as userCountry but falls back to
        // "00" instead of "-".
        nodeLink?.let {
            eventParams.put("Link", it)
        }
        EventTracker.trackEvent(
            eventParams,
            3,
            "Link_Success"
        )

        // A second Link_Success event goes out carrying only the Link value, with first argument
        // 2.
        val linkParams = EventParams()
        nodeLink?.let {
            linkParams.put("Link", it)
        }
        EventTracker.trackEvent(
            linkParams,
            2,
            "Link_Success"
        )

        // record first success event
        if (!LetsBaseApplication.preferences().getBoolean("First_Conn_VPN_Success", false)) {
            // Runs once per preference store, because the flag is set only after all three
            // first-success events are sent.
            val firstParams = EventParams()
            val firstTime = InstallTracker.firstInstallTime
            firstTime?.let {
                // Time is milliseconds since install; if the install time is unknown, the events
                // are sent without it.
                firstParams.put("Time", System.currentTimeMillis() - it)
            }

            EventTracker.trackEvent(
                firstParams,
                3,
                "Link_Success_First"
            )
            EventTracker.trackEvent(
                firstParams,
                2,
                "Link_Success_First"
            )

            EventTracker.trackEvent(
                firstParams,
                1,
                "af_Link_Success_First"
            )

            LetsBaseApplication.preferences().putBoolean("First_Conn_VPN_Success", true)
        }
    }

    // connect failed
    fun onVpnConnectFailed(errno: Int) {
        val usedTime = System.currentTimeMillis() - connectStartMillis

        val userCountry =
            LetsBaseApplication.preferences().getString("user_current_country", "-")
        val nodeCountry = ProxyServiceManager.instance.selectedCountry
        val errorSymbol = errorSymbol(errno)

        AppLogger.log(
            "DIProxyService",
            "ProxyService Life Manager DIProxyService onVPNConnectFailed: connectUsedTime=${usedTime} userCountry=${userCountry} nodeCountry=${nodeCountry} errno=${errno} errorSymbol=${errorSymbol}"
        )

        // stop perf trace
        trace?.let {
            // Unlike success, no Connected metric is recorded; the Result attribute carries the
            // mapped symbol.
            it.putAttribute("Result", errorSymbol)
            it.putAttribute("UserCountry", userCountry.uppercase(Locale.getDefault()))
            it.putAttribute("NodeCountry", nodeCountry.uppercase(Locale.getDefault()))

            UserAnalytics.stopTrace(it)
            trace = null
        }

        // record event
        val eventParams = EventParams()

        ProxyServiceManager.instance.getSelectedLine()?.let {
            eventParams.put("Action", it)
        }

        eventParams.put("Time", usedTime)
        // The event carries the raw errno as a string, not the symbol used on the trace.
        eventParams.put("Result", errno.toString())

        EventTracker.trackEvent(
            eventParams,
            3,
            "Link_Error"
        )
    }


    /**
     * Maps the known codes 100 to 110 to fixed labels; any other code becomes Unknown-Symbol
     * followed by the number, so 42 gives Unknown-Symbol-42.
     */
    private fun errorSymbol(errno: Int): String {
        return when (errno) {
            100 -> "Account-Dismatch"
            101 -> "Account-Failed"
            102 -> "Account-Expired"
            103 -> "Account-Timeout"
            104 -> "Badhandshake"
            105 -> "Download-Failed"
            106 -> "Protocol-Error"
            107 -> "No-Available-Server"
            108 -> "Tun-Start-Failed"
            109 -> "Dns-Channel-Failed"
            110 -> "Client-Upgrade"
            else -> "Unknown-Symbol-$errno"
        }
    }

    fun onVpnDisconnected(location: NodeLocation?) {
        AppLogger.log("DIProxyService", "ProxyService Life Manager DIProxyService onVPNDisconnected")

        val eventParams = EventParams()

        ProxyServiceManager.instance.getSelectedLine()?.let {
            // If no successful connection was recorded, the action is "auto"; the Action key is
            // left out entirely when no line is selected.
            eventParams.put("Action", if (!connected) "auto" else it)
        }
        if (location != null) {
            location.name()?.let {
                eventParams.put("Local", it)
            }
        }

        EventTracker.trackEvent(eventParams, 3, "Link_Closed")

        // Cleared after every disconnect so the next attempt starts as not connected.
        connected = false // reset connected flag.
    }

}
