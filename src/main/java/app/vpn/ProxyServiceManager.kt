/*
 * Drives the VPN from the app. startVPNConnect binds the proxy service and starts the tunnel,
 * stopVPNServiceAsync stops it, and finishStop releases the binding and records connected time.
 * The numeric state lives in two places, the state field and the states subject. setStateAndPost
 * and refreshStatus keep these in step, and stopVPNServiceAsync waits on the subject. A free-time
 * deadline starts one hour out, extendVPNConnect pushes it further, and the service is told the
 * seconds left. The companion's accessors let other code reach the private fields.
 */
package app.vpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Toast
import app.ads.AdsManager
import app.messages.EventMessage
import app.messages.MessageType
import app.messages.VpnStatusMessage
import app.vpn.model.ConnectResult
import app.vpn.model.NodeLocation
import com.valtavo.free.fast.safe.unlimite.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import proxy.aidl.IProxyService
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.present.model.AdsShowType
import world.letsgo.booster.android.lib.proxy.ProxyService

/**
 * The app's side of the VPN: binds the proxy service, starts and stops it, keeps the state
 * (1 connecting, 2 connected, 3 disconnecting, 4 disconnected) that ProxyCallback moves, and posts
 * each state to the pages as a VpnStatusMessage.
 */
class ProxyServiceManager private constructor() {
    class VpnState(val state: Int, val stateName: String?, val errorCode: Int)

    object VpnStateNames {
        /**
         * Null for any number outside 1 to 4.
         */
        fun stateName(state: Int): String? = when (state) {
            1 -> "connecting"
            2 -> "connected"
            3 -> "disconnecting"
            4 -> "disconnected"
            else -> null
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private val callback = ProxyCallback(this)
    /**
     * Starts at 4, so a wait for disconnected completes at once before any connection. Each new
     * subscriber gets the latest state replayed.
     */
    private val states = BehaviorSubject.createDefault(4)
    private var state = 4
    private var ipDisposable: Disposable? = null
    private var lineDisposable: Disposable? = null
    private var proxyService: IProxyService? = null
    /** An update runs until its result comes; pendingUpdate holds one asked meanwhile. */
    private var updating = false
    private var pendingUpdate = false
    private var isBoost = false
    /**
     * stateSince marks the last state change and drives the elapsed count. connectedSince is
     * nonzero only while a connection's time has not yet been added to the total.
     */
    private var stateSince = 0L
    private var connectedSince = 0L
    /**
     * Wall-clock deadline, in milliseconds, of the free time granted.
     */
    private var aliveUntilMillis = 0L
    /**
     * Non-null from the bind request until finishStop. finishStop uses it both to unbind once and
     * to decide whether a disconnect is reported.
     */
    private var connection: ServiceConnection? = null
    /** Where the current connection is, for its Link_Closed. */
    private var location: NodeLocation? = null

    var selectedCountry: String = ""
        private set
    /**
     * The stored value must be a valid ProxyMode ordinal, or the array index throws. VPN's ordinal
     * is used when nothing is stored.
     */
    val vpnType: ProxyMode
        get() = ProxyMode.values()[LetsBaseApplication.MK.decodeInt("proxy_mode", ProxyMode.VPN.ordinal)]

    fun getSelectedLine(): String? = LetsBaseApplication.MK.decodeString("user_select_line_area", "00")

    /** The state, its name, and the seconds it has lasted (the count the button shows). */
    fun getVpnState(): VpnState = VpnState(state, VpnStateNames.stateName(state), elapsedSeconds())

    fun getIsBoost(): Boolean = isBoost

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    /** Binds the proxy service and starts the tunnel on the chosen line. */
    fun startVPNConnect(source: String?) {
        // Only a disconnected manager starts, so repeated taps while connecting or connected do
        // nothing.
        if (state != 4) return
        isBoost = false
        aliveUntilMillis = System.currentTimeMillis() + FREE_SECONDS * 1000
        setStateAndPost(1)
        VpnMetrics.onVpnConnectStart()
        val context = LetsBaseApplication.getAppContext()
        val conn = object : ServiceConnection {
            // Runs on the main thread after bindService. The callback is registered before the
            // proxy starts.
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                val service = IProxyService.Stub.asInterface(binder)
                proxyService = service
                service.registerCallback(callback)
                service.setToken(LetsBaseApplication.instance().getGid().toString())
                service.setDuration(FREE_SECONDS)
                startProxy(service)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // Only drops the reference; the state is left as it was.
                proxyService = null
            }
        }
        connection = conn
        context.bindService(Intent(context, ProxyService::class.java), conn, Context.BIND_AUTO_CREATE)
    }

    private fun startProxy(service: IProxyService) {
        val config = LetsBaseApplication.instance().getProxyConfig()
        // Only the chosen line (00 when none is stored) and the config's UDP gateway flag vary;
        // the other arguments are fixed. updateBoost reuses this call on the running service.
        service.startProxy(true, "", getSelectedLine() ?: "00", "", "", "", true, config.isUdpGw)
    }

    /** Stops the tunnel; emits true once the state is disconnected (at most 5 s later). */
    fun stopVPNServiceAsync(): Observable<Boolean> {
        val service = proxyService
        // With a bound service and an active state, it posts 3, asks the service to stop, and
        // leaves the move to 4 to the service's report. Otherwise it finishes locally at once.
        if (state != 4 && service != null) {
            setStateAndPost(3)
            service.stop()
        } else {
            finishStop()
        }
        // The stop runs when this method is called, not at subscription, and the subject replays 4
        // if it was already reached. If 4 does not arrive within 5 s of subscribing, the fallback
        // runs finishStop itself and emits true.
        return states.filter { it == 4 }.take(1).map { true }
            .timeout(5L, TimeUnit.SECONDS, Observable.fromCallable { finishStop(); true })
    }

    fun disconnectVPN(showTip: Boolean) {
        // Subscribes with empty handlers so the wait and its timeout fallback run. The result is
        // ignored.
        stopVPNServiceAsync().subscribe({ }, { })
    }

    /** Speeds the line up after a reward ad of the given type, then updates the running tunnel. */
    fun boostVPNConnect(type: AdsShowType) {
        if (state != 2 || isBoost) return
        AdsManager.getInstance().showAd(type, true).subscribe({ shown ->
            if (shown) {
                isBoost = true
                updateBoost()
            }
        }, { })
    }

    fun updateBoost() {
        val service = proxyService ?: return
        // A second request while one runs is only flagged. updating stays set until setUpdating or
        // finishStop clears it.
        if (updating) {
            pendingUpdate = true
            return
        }
        updating = true
        // Sets priority 1 when boosted and 0 otherwise, then restarts the tunnel on the same
        // service.
        service.setPriority(if (isBoost) 1 else 0)
        startProxy(service)
    }

    fun extendVPNConnect() {
        // Adds an hour to the later of the deadline and now, so lapsed time is not credited. For
        // example, 20 min left becomes 80 min, and a deadline 10 min past becomes 60 min. When no
        // service is bound, only the deadline moves.
        aliveUntilMillis = maxOf(aliveUntilMillis, System.currentTimeMillis()) + FREE_SECONDS * 1000
        proxyService?.setDuration((aliveUntilMillis - System.currentTimeMillis()) / 1000)
    }

    fun getServiceAliveLimitInSeconds(): Observable<Long> =
        Observable.fromCallable { maxOf(0L, (aliveUntilMillis - System.currentTimeMillis()) / 1000) }

    /** Reads the node the tunnel is on and takes it as the connection info. */
    fun fetchConnectionInfo(): Observable<ConnectResult> {
        // Fails as an error of the returned Observable, rather than throwing, when no service is
        // bound. The node is read when the method is called, and it is parsed at subscription.
        val service = proxyService ?: return Observable.error(IllegalStateException("proxy service not bound"))
        return applyLinkInfo(service.currentNode)
    }

    fun setLogLevel(level: Long) {
        LetsBaseApplication.MK.encode("tunnel_log_level", level)
    }

    fun showNotSupportTip() {
        val context = LetsBaseApplication.getAppContext()
        Toast.makeText(context, R.string.tip_country_not_support, Toast.LENGTH_LONG).show()
        disconnectVPN(false)
    }

    private fun applyLinkInfo(linkInfo: String): Observable<ConnectResult> = Observable.fromCallable {
        val result = ConnectResult.parse(linkInfo)
        result.location()?.let {
            location = it
            selectedCountry = it.country()
            LetsBaseApplication.MK.encode("net_line_auto_connect_country_code", it.country())
            LetsBaseApplication.MK.encode("net_line_auto_connect_country", it.name() ?: it.country())
        }
        EventBus.getDefault().post(EventMessage(MessageType.ON_VPN_CONNECTED_INFO_CHANGED, linkInfo))
        result
    }

    private fun finishStop() {
        // True only if a bind was requested since the last stop. A repeated finishStop therefore
        // neither unbinds twice nor reports a second disconnect, though it still posts 4.
        val wasConnected = connection != null
        connection?.let {
            proxyService?.unregisterCallback(callback)
            LetsBaseApplication.getAppContext().unbindService(it)
        }
        connection = null
        proxyService = null
        isBoost = false
        updating = false
        pendingUpdate = false
        if (connectedSince != 0L) {
            // The rating prompt reads the total connected time, in seconds.
            val total = LetsBaseApplication.MK.decodeLong("StartServiceConnTimeTotal", 0L)
            // Adds whole connected seconds. For example, connected at T and stopped at T + 125.4 s
            // adds 125.
            LetsBaseApplication.MK.encode("StartServiceConnTimeTotal", total + (System.currentTimeMillis() - connectedSince) / 1000)
            connectedSince = 0L
        }
        // Posting 4 releases stopVPNServiceAsync's wait. The metrics get the location before it is
        // cleared.
        setStateAndPost(4)
        if (wasConnected) VpnMetrics.onVpnDisconnected(location)
        location = null
    }

    private fun setStateAndPost(newState: Int) {
        state = newState
        refreshStatus(this)
    }

    /**
     * Truncates to whole seconds.
     */
    private fun elapsedSeconds(): Int = ((System.currentTimeMillis() - stateSince) / 1000).toInt()

    companion object {
        private const val FREE_SECONDS = 3600L

        val instance = ProxyServiceManager()

        fun getState(manager: ProxyServiceManager): Int = manager.state

        // Writes the field only; nothing is posted until refreshStatus runs.
        fun setState(manager: ProxyServiceManager, state: Int) {
            manager.state = state
        }

        fun getIpDisposable(manager: ProxyServiceManager): Disposable? = manager.ipDisposable

        fun setIpDisposable(manager: ProxyServiceManager, disposable: Disposable?) {
            manager.ipDisposable = disposable
        }

        fun getLineDisposable(manager: ProxyServiceManager): Disposable? = manager.lineDisposable

        fun setLineDisposable(manager: ProxyServiceManager, disposable: Disposable?) {
            manager.lineDisposable = disposable
        }

        fun getProxyService(manager: ProxyServiceManager): IProxyService? = manager.proxyService

        fun isPendingUpdate(manager: ProxyServiceManager): Boolean = manager.pendingUpdate

        fun setPendingUpdate(manager: ProxyServiceManager, pending: Boolean) {
            manager.pendingUpdate = pending
        }

        fun setUpdating(manager: ProxyServiceManager, updating: Boolean) {
            manager.updating = updating
        }

        /** Posts the current state to the pages (and to stopVPNServiceAsync's waiters). */
        fun refreshStatus(manager: ProxyServiceManager) {
            // Compares against the subject's last value. Only a real change restarts the elapsed
            // count, and entering 2 also starts the connected-time clock.
            if (manager.states.value != manager.state) {
                manager.stateSince = System.currentTimeMillis()
                if (manager.state == 2) manager.connectedSince = manager.stateSince
            }
            // Emits even an unchanged state, so pages still get a fresh elapsed count.
            manager.states.onNext(manager.state)
            EventBus.getDefault().post(VpnStatusMessage(manager.state, manager.elapsedSeconds()))
        }

        fun resolveLinkInfo(manager: ProxyServiceManager, linkInfo: String): Observable<ConnectResult> =
            manager.applyLinkInfo(linkInfo)

        /** The service reported disconnected: release it and tell the pages. */
        fun stopVpnAsync(manager: ProxyServiceManager) {
            manager.finishStop()
        }
    }
}
