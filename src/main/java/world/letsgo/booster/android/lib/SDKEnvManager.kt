/*
 * Reads tester status from the device message and copies the stored tester choice into the key the
 * tunnel reads.
 */
package world.letsgo.booster.android.lib

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject
import world.letsgo.booster.android.lib.application.LetsBaseApplication

/**
 * The SDK test environment a tester device is put in by the backend ("tester" and "tester_end"
 * in the account's device message).
 */
object SDKEnvManager {
    /** Reads whether this device is a tester and until when (seconds); stores the end stamp. */
    fun parseSDKEnvData(deviceMsg: JSONObject?): Pair<Boolean, Long> {
        // A null message or a missing field gives false and 0, and that 0 is stored too, replacing
        // any earlier end stamp.
        val isTester = deviceMsg?.optBoolean("tester") ?: false
        val endStamp = deviceMsg?.optLong("tester_end") ?: 0L
        LetsBaseApplication.MK.encode("sdkEnvTestEndStamp", endStamp)
        return Pair(isTester, endStamp)
    }

    /** Applies the stored choice ("sdkEnvTester") to the tunnel: the tunnel reads it at its next start. */
    fun changeSDKEnvAsync(): Observable<Boolean> {
        // Nothing runs until subscription. Then the copy happens on an io thread, an unset choice
        // is written as false, and the observable emits true once.
        return Observable.fromCallable {
            LetsBaseApplication.MK.encode("tunnel_test_env", LetsBaseApplication.MK.decodeBool("sdkEnvTester", false))
            true
        }.subscribeOn(Schedulers.io())
    }
}
