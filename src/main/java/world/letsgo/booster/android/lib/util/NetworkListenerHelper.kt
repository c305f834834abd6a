/*
 * Reports whether the active network is a VPN, and polls that check until it is true or a time
 * limit passes.
 */
package world.letsgo.booster.android.lib.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import world.letsgo.booster.android.lib.application.LetsBaseApplication

/**
 * Watches the system's networks for the VPN.
 */
class NetworkListenerHelper private constructor() {
    fun isVpnConnected(): Boolean {
        val cm = LetsBaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.getNetworkCapabilities(cm.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
    }

    /** Emits true once the active network is the VPN; fails with TimeoutException after timeoutMs. */
    fun waitVpnConnectedAsync(timeoutMs: Long): Observable<Boolean> {
        // Polls at once and then every 200 ms on RxJava's computation scheduler. filter drops
        // false ticks, so timeout sees nothing until the VPN is up and measures from subscription:
        // with timeoutMs 1000 and no VPN, the error comes after about 1000 ms. take(1) ends the
        // stream at the first true.
        return Observable.interval(0L, 200L, TimeUnit.MILLISECONDS)
            .filter { isVpnConnected() }
            .map { true }
            .take(1)
            .timeout(timeoutMs, TimeUnit.MILLISECONDS, Observable.error(TimeoutException("VPN not connected in $timeoutMs ms")))
    }

    companion object {
        private val instance = NetworkListenerHelper()

        fun instance(): NetworkListenerHelper = instance
    }
}
