/*
 * Builds the host conditions the tests rely on and the polling that waits for asynchronous
 * results. settle advances the main looper clock in 100 ms steps with short real sleeps, so that
 * background threads can post results in between. waitFor repeats one settle round at a time until
 * the condition holds, and fails after 8 seconds of wall time. posted and events read back what
 * the app sent through EventBus and the analytics fake.
 */
package app

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import app.account.datasource.AccountDataSource
import app.messages.EventMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.time.Duration
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import world.letsgo.booster.android.lib.proxy.ProxyService

/** Host steps the tests share: the device id, the bound VPN service, the VPN network, waiting. */
object TestSupport {
    val app: Context get() = RuntimeEnvironment.getApplication()

    /** The device id the system gives, and the login the guide page makes with it. */
    fun login(id: String) {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)
        // blockingFirst waits for the login to finish, so callers return with an account in place.
        AccountDataSource.getInstance().login("", 0, id).blockingFirst()
    }

    /** What the system does for the app: grants the VPN, binds ProxyService, shows the VPN network. */
    fun hostVpnService(): ProxyService {
        // A null prepare result means VPN permission is already granted, so connecting opens no
        // permission page.
        ShadowVpnService.setPrepareResult(null)
        val service = Robolectric.buildService(ProxyService::class.java).create().get()
        val intent = Intent(app, ProxyService::class.java)
        // After this, binding to ProxyService by intent hands back the created service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, ProxyService::class.java), service.onBind(intent))
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        // Marks the active network as a VPN, as the system shows it once the tunnel is up.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        return service
    }

    fun settle(rounds: Int = 10) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        // The limit is wall-clock time, while each round also moves the looper clock by 100 ms, so
        // a wait can cover far more simulated time.
        val end = System.currentTimeMillis() + 8000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            settle(1)
        }
    }

    /** The bus messages of the given type that the action posts. */
    fun <T : EventMessage> posted(type: Class<T>, action: () -> Unit): List<T> {
        val received = ArrayList<T>()
        // The subscriber takes every EventMessage and keeps those of the requested type,
        // subclasses included; only messages delivered while the action runs are collected.
        val subscriber = object {
            @Subscribe
            fun on(message: EventMessage) {
                if (type.isInstance(message)) received.add(type.cast(message)!!)
            }
        }
        EventBus.getDefault().register(subscriber)
        try {
            action()
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
        return received
    }

    fun events(): List<String> {
        val recorded = FirebaseAnalytics.getInstance(app).events
        // Copied under the list's lock because events may be recorded from other threads while the
        // test reads.
        return synchronized(recorded) { recorded.map { it.first } }
    }
}
