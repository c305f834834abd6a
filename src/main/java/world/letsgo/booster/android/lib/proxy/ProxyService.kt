/*
 * Runs the tunnel engine as an Android VPN service and gives the app an AIDL binder to start,
 * update and stop it and to register callbacks. Binder calls set the connecting or disconnecting
 * state and drive the engine. The engine's Listener calls set connected or disconnected and
 * broadcast results to every callback. A start while connected is an update that keeps the state.
 */
package world.letsgo.booster.android.lib.proxy

import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteCallbackList
import core.lib.base.kit.tunnel.TunnelEngine
import org.json.JSONObject
import proxy.aidl.IProxyService
import proxy.aidl.IProxyServiceCallback
import world.letsgo.booster.android.lib.application.LetsBaseApplication

/**
 * The VPN service: runs the tunnel engine for the app and reports its states (1 connecting,
 * 2 connected, 3 disconnecting, 4 disconnected) and results through IProxyServiceCallback.
 */
class ProxyService : VpnService(), TunnelEngine.Listener {
    private val callbacks = RemoteCallbackList<IProxyServiceCallback>()
    private val engine = TunnelEngine(this)
    private val handler = Handler(Looper.getMainLooper())
    /** Stops the tunnel when the duration given runs out. */
    private val expire: Runnable = Runnable { binder.stop() }
    /** The link info of the node the tunnel is on, to tell a node change on an update. */
    private var node = ""
    private var state = 4
    private var token = ""
    private var priority = 0
    private var checkInterval = 0L

    private val binder = object : IProxyService.Stub() {
        override fun setToken(accountToken: String) {
            token = accountToken
        }

        override fun registerCallback(callback: IProxyServiceCallback) {
            callbacks.register(callback)
        }

        override fun unregisterCallback(callback: IProxyServiceCallback) {
            callbacks.unregister(callback)
        }

        override fun setPriority(value: Int) {
            priority = value
        }

        override fun getCurrentNode(): String = engine.linkInfo

        override fun getState(): Int = this@ProxyService.state

        override fun setDuration(value: Long) {
            handler.removeCallbacks(expire)
            // value is in seconds: setDuration(60) stops the tunnel 60 000 ms later, and a second
            // call restarts the countdown because the old timer is removed first.
            handler.postDelayed(expire, value * 1000)
        }

        override fun startProxy(isGlobal: Boolean, whitelistApps: String, nodeUrls: String, dnsAddr: String,
                                specialNodes: String, resolvHosts: String, isAutoSetProxy: Boolean, isUdpGw: Boolean) {
            // While connected this is an update: the engine moves to the line asked now.
            if (this@ProxyService.state != 2) changeState(1)
            // Engine settings are read from the store on every start, so a change applies on the
            // next start.
            engine.testEnv = LetsBaseApplication.MK.decodeBool("tunnel_test_env", false)
            engine.logLevel = LetsBaseApplication.MK.decodeLong("tunnel_log_level", 2L)
            engine.start(nodeUrls, LetsBaseApplication.INSTANCE.getProxyConfig().defaultNodes)
        }

        override fun getBytesTransferred(): Long = 0L

        override fun isConnected(): Boolean = this@ProxyService.state == 2

        override fun stop() {
            // Stopping while already disconnected broadcasts nothing and leaves the engine alone.
            if (this@ProxyService.state == 4) return
            changeState(3)
            engine.stop()
        }

        override fun isProxyActive(): Boolean = engine.isRunning

        override fun setCheckInterval(interval: Long) {
            checkInterval = interval
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        // The system binds with VpnService's own action and gets the platform binder; every other
        // bind gets the app's IProxyService.
        return if (SERVICE_INTERFACE == intent.action) super.onBind(intent) else binder
    }

    override fun onConnected(linkInfo: String) {
        val previous = node
        node = linkInfo
        // While connected this answers an update: the first argument is true, and onNodeChanged
        // follows only for a new node. Moving from node A to B reports both, but landing on A
        // again reports only the result.
        if (state == 2) {
            broadcast { it.onStartProxyResult(true, true, linkInfo, null) }
            if (linkInfo != previous) broadcast { it.onNodeChanged(linkInfo) }
            return
        }
        changeState(2)
        broadcast { it.onStartProxyResult(false, true, linkInfo, null) }
        broadcast { it.onDealSucceed("connect", linkInfo) }
    }

    override fun onFailed(errno: Int, message: String) {
        // Clients get the failure results before the disconnected state.
        broadcast { it.onStartProxyResult(false, false, "", message) }
        broadcast { it.onDealFailed("connect", JSONObject().put("errno", errno).put("error", message).toString()) }
        changeState(4)
    }

    override fun onStopped() {
        changeState(4)
    }

    private fun changeState(newState: Int) {
        state = newState
        broadcast { it.onStateChanged(newState, false) }
    }

    private fun broadcast(call: (IProxyServiceCallback) -> Unit) {
        val count = callbacks.beginBroadcast()
        // beginBroadcast and finishBroadcast must pair, so finally runs it even when a call
        // throws. Calling broadcast from inside a callback would start a nested broadcast, which
        // RemoteCallbackList rejects.
        try {
            for (i in 0 until count) call(callbacks.getBroadcastItem(i))
        } finally {
            callbacks.finishBroadcast()
        }
    }
}
