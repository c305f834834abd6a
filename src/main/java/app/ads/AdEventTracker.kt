/*
 * Reports each stage of an ad request to the analytics tracker and times ad loads with Firebase
 * Performance traces. Every event records the placement label, the current proxy connection mode
 * and the ad unit id. All but the request-sent event also add elapsed time and the selected node
 * country, both read from ProxyServiceManager when the call is made. The Trace returned by
 * startAdLoadTrace is closed by handing it to stopAdLoadTrace or failAdLoadTrace. Both of those
 * set its Result attribute and stop it through UserAnalytics.
 */
package app.ads

import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace

import java.util.Locale

import app.analytics.EventParams
import app.analytics.EventTracker
import app.analytics.UserAnalytics
import app.vpn.ProxyServiceManager

import world.letsgo.booster.android.lib.present.model.AdsShowType

import world.letsgo.booster.android.lib.ads.ADException
import world.letsgo.booster.android.lib.application.LetsBaseApplication

internal object AdEventTracker {

    fun trackAdRequestSent(adsShowTypes: AdsShowType, adId: String) {
        val proxyMode = ProxyServiceManager.instance.vpnType
        EventTracker.trackEvent(EventParams().apply {
            put("Position", adsShowTypes.label)
            put("Connection", proxyMode.key)
            put("ADID", adId)
        }, 3, "ad_request_sent")
    }

    /**
     * Despite the name, this also logs failed requests. With a non-null e, the Result field holds
     * its error code; with null it holds "SUCCESS".
     */
    fun trackAdRequestSuccess(
        time: Long,
        adsShowTypes: AdsShowType,
        adId: String,
        e: ADException?
    ) {
        EventTracker.trackEvent(EventParams().apply {
            put("Time", time)
            put("Position", adsShowTypes.label)
            put("Connection", ProxyServiceManager.instance.vpnType.key)
            put("Target", ProxyServiceManager.instance.selectedCountry)
            put("ADID", adId)
            put("Result", e?.errorCode ?: "SUCCESS")
        }, 3, "ad_request_successful")
    }

    fun trackAdRequestBroken(time: Long, adsShowTypes: AdsShowType, adId: String) {
        EventTracker.trackEvent(EventParams().apply {
            put("Time", time)
            put("Position", adsShowTypes.label)
            put("Connection", ProxyServiceManager.instance.vpnType.key)
            put("Target", ProxyServiceManager.instance.selectedCountry)
            put("ADID", adId)
        }, 3, "ad_request_broken")
    }

    fun trackAdRequestFailed(
        time: Long,
        adsShowTypes: AdsShowType,
        adId: String,
        adException: ADException
    ) {
        EventTracker.trackEvent(EventParams().apply {
            put("Time", time)
            put("Position", adsShowTypes.label)
            put("Connection", ProxyServiceManager.instance.vpnType.key)
            put("Target", ProxyServiceManager.instance.selectedCountry)
            put("ADID", adId)
            put("Result", adException.errorCode)
        }, 3, "ad_request_failed")
    }

    /**
     * The trace is started before its attributes are attached. User country is read from the MK
     * store under "user_current_country", defaulting to "-". Both country values are upper-cased
     * with the device locale.
     */
    fun startAdLoadTrace(adsShowTypes: AdsShowType): Trace {
        val proxyMode = ProxyServiceManager.instance.vpnType
        val trace = Firebase.performance.newTrace("AD-Load")
        trace.start()
        trace.putAttribute("Advertising", adsShowTypes.label)
        trace.putAttribute(
            "UserCountry",
            LetsBaseApplication.MK.decodeString(
                "user_current_country",
                "-"
            ).uppercase(Locale.getDefault())
        )
        trace.putAttribute(
            "NodeCountry",
            ProxyServiceManager.instance.selectedCountry.uppercase(Locale.getDefault())
        )
        // The trace records the mode's groupKey, while the analytics events record its key.
        trace.putAttribute("Connection", proxyMode.groupKey)
        return trace
    }

    /**
     * gain is added to the "Gain" metric. A null exception records Result as "UNKNOWN".
     */
    fun stopAdLoadTrace(gain: Long, e: ADException?, adLoadTrace: Trace) {
        adLoadTrace.incrementMetric("Gain", gain)
        adLoadTrace.putAttribute("Result", e?.errorCode ?: "UNKNOWN")
        UserAnalytics.stopTrace(adLoadTrace)
    }

    /**
     * Works like stopAdLoadTrace but never touches the Gain metric.
     */
    fun failAdLoadTrace(e: ADException?, adLoadTrace: Trace) {
        adLoadTrace.putAttribute("Result", e?.errorCode ?: "UNKNOWN")
        UserAnalytics.stopTrace(adLoadTrace)
    }
}
