/*
 * Covers the connection lifecycle through ProxyServiceManager and the home connect button:
 * connecting, permission refusal, disconnect and rating, ad boosts, node updates, the free-time
 * limit, deal failures and auto-connect. Each test logs in and hosts the VPN service, so connect
 * can bind without a permission page. tearDown always disconnects and waits for state 4, so the
 * shared manager starts each test disconnected. connect() clicks and waits for state 2, the value
 * the tests treat as connected. Ad units are added to Backend.shared per test and removed
 * afterwards.
 */
package app

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import app.TestSupport.events
import app.TestSupport.hostVpnService
import app.TestSupport.settle
import app.TestSupport.waitFor
import app.messages.ProxyDealFailedMessage
import app.vpn.ProxyCallback
import app.vpn.ProxyServiceManager
import com.valtavo.free.fast.safe.unlimite.R
import com.valtavo.free.fast.safe.unlimite.pages.home.HomeActivity
import com.google.firebase.analytics.FirebaseAnalytics
import falconapi.Backend
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowVpnService
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.pages.StartVPNServiceActivity
import world.letsgo.booster.android.lib.proxy.TestProcessService

@RunWith(RobolectricTestRunner::class)
class VpnTest {
    /**
     * The process-wide manager instance, shared with the app and across tests.
     */
    private val manager = ProxyServiceManager.instance

    @Before
    fun setUp() {
        TestSupport.login("vpn-device")
        hostVpnService()
    }

    @After
    fun tearDown() {
        // Runs even after a failure, so the singleton's connection never carries over into the
        // next test.
        manager.disconnectVPN(false)
        waitFor("disconnected") { manager.getVpnState().state == 4 }
    }

    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { settle() }

    private fun button(home: HomeActivity) = home.findViewById<View>(R.id.rl_dis_conn)

    private fun connect(home: HomeActivity) {
        button(home).performClick()
        waitFor("connected") { manager.getVpnState().state == 2 }
        settle()
    }

    @Test
    fun homeButtonConnectsAndShowsIt() {
        val home = home()
        connect(home)
        assertEquals("Disconnect", home.findViewById<android.widget.TextView>(R.id.tv_connect_status).text)
        // With the line left on Auto, the label shows the area that was chosen, here India.
        assertEquals("Line: Auto (India)", home.findViewById<android.widget.TextView>(R.id.current_line).text.toString())
        waitFor("link events") { events().containsAll(listOf("Link_Start", "Link_Success")) }
    }

    @Test
    fun refusedPermissionShowsTheDialogAndDisconnectingShowsTheConflict() {
        // A non-null prepare intent means permission is needed, so the click starts the system
        // permission page for a result.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        val home = home()
        button(home).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        // Cancelling the request must show the VPN permission dialog and record Perm_Result.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals("VPN permission", ShadowAlertDialog.getLatestDialog().findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        waitFor("Perm_Result") { events().contains("Perm_Result") }
        // State 3 is forced to check that the button refuses while the VPN is disconnecting; state
        // 4 is set back so tearDown can finish.
        ProxyServiceManager.setState(manager, 3)
        button(home).performClick()
        settle()
        assertEquals("The VPN is disconnecting, please wait.", ShadowAlertDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        ProxyServiceManager.setState(manager, 4)
    }

    @Test
    fun homeButtonDisconnectsAndPromptsRatingAfterAnHour() {
        // 3600 seconds of stored connection time is enough for the rating dialog to show after
        // this disconnect.
        LetsBaseApplication.MK.encode("StartServiceConnTimeTotal", 3600L)
        val home = home()
        connect(home)
        button(home).performClick()
        waitFor("disconnected") { manager.getVpnState().state == 4 }
        settle()
        assertEquals("Connect", home.findViewById<android.widget.TextView>(R.id.tv_connect_status).text)
        waitFor("Link_Closed") { events().contains("Link_Closed") }
        val closed = FirebaseAnalytics.getInstance(TestSupport.app).events.last { it.first == "Link_Closed" }.second!!
        assertEquals("India", closed.getString("Local"))
        waitFor("rating dialog") { ShadowAlertDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun linkAfterAdCompletesTheConnectAndBoostsTheLine() {
        // With both units set, the connect runs through the after-link ad and then boosts the
        // line; the finally removes them even if a wait times out.
        Backend.shared.adUnits.put("LINK_AFTER", "interstitial-unit").put("LINK_BOOST_X", "reward-unit")
        try {
            connect(home())
            waitFor("boost") { manager.getIsBoost() }
        } finally {
            Backend.shared.adUnits.remove("LINK_AFTER")
            Backend.shared.adUnits.remove("LINK_BOOST_X")
        }
    }

    @Test
    fun anUpdateOnAnotherNodeIsReportedAndOneAskedMeanwhileFollowsIt() {
        // The backend starts serving HTTP on port 18080, through which the node reports arrive.
        Backend.shared.serveHttp(18080)
        connect(home())
        // Two updates are asked back to back: the first, on another node, must be reported, and
        // the second, asked while the first is running, must be reported after it rather than
        // dropped.
        LetsBaseApplication.MK.encode("user_select_line_area", "sg")
        manager.updateBoost()
        LetsBaseApplication.MK.encode("user_select_line_area", "tw")
        manager.updateBoost()
        waitFor("node report") { synchronized(Backend.shared) { Backend.shared.nodeReports.any { "203.0.113.9" in it } } }
        waitFor("the waiting update") { synchronized(Backend.shared) { Backend.shared.nodeReports.any { "203.0.113.10" in it } } }
    }

    @Test
    fun theFreeTimeEndsTheConnectionAndExtendingMovesTheEnd() {
        connect(home())
        // Extending moves the end: after 3700 s of looper time the connection is still in state 2,
        // and 3600 s more passes the extended end and disconnects.
        manager.extendVPNConnect()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3700))
        assertEquals(2, manager.getVpnState().state)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600))
        waitFor("disconnected") { manager.getVpnState().state == 4 }
    }

    @Test
    fun dealFailurePostsTheError() {
        val received = TestSupport.posted(ProxyDealFailedMessage::class.java) {
            // Only the JSON body becomes a message; the unparseable one posts nothing, so the
            // single code received is 107.
            ProxyCallback(manager).onDealFailed("connect", """{"errno":107}""")
            ProxyCallback(manager).onDealFailed("connect", "not json")
        }
        assertEquals(listOf(107), received.map { it.getCode() })
        waitFor("Link_Error") { events().contains("Link_Error") }
    }

    @Test
    fun speedRowBoostsWithARewardAdAndExtendAddsTime() {
        Backend.shared.adUnits.put("MAIN_BOOST_X", "reward-unit")
        val home = home()
        connect(home)
        home.findViewById<View>(R.id.vpn_speed_status_layout).performClick()
        waitFor("boost") { manager.getIsBoost() }
        val before = manager.getServiceAliveLimitInSeconds().blockingFirst()
        manager.extendVPNConnect()
        // Extending must raise the limit by at least 3500 seconds over the value read before.
        assertTrue(manager.getServiceAliveLimitInSeconds().blockingFirst() >= before + 3500)
        Backend.shared.adUnits.remove("MAIN_BOOST_X")
    }

    @Test
    fun delayedHomeRefreshBoostsAConnectedVpn() {
        Backend.shared.adUnits.put("MAIN_BOOST_X", "reward-unit")
        connect(home())
        // The boost is not applied by the connect itself; building a fresh home page later applies
        // it to the connected VPN.
        assertFalse(manager.getIsBoost())
        home()
        waitFor("boost") { manager.getIsBoost() }
        Backend.shared.adUnits.remove("MAIN_BOOST_X")
    }

    @Test
    fun testServiceOpensTheAutoConnectPageOnItsTenthTickAndStopsWithTheService() {
        // startCommand(0, 1) delivers a first start with flags 0 and start id 1.
        val service = Robolectric.buildService(TestProcessService::class.java).create().startCommand(0, 1)
        // The system's sticky restart comes with no intent.
        service.get().onStartCommand(null, Service.START_FLAG_RETRY, 2)
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val end = System.currentTimeMillis() + 30000
        var started: Intent? = null
        // Polls for up to 30 s of wall time for the activity the service starts on its tenth tick.
        while (started == null && System.currentTimeMillis() < end) {
            settle(1)
            started = shadowOf(app).nextStartedActivity
        }
        assertEquals(StartVPNServiceActivity::class.java.name, started!!.component!!.className)
        service.destroy()
        waitFor("ticking stopped") {
            // Once destroyed, no thread may still be running code from the service's class.
            Thread.getAllStackTraces().keys.none { t -> t.stackTrace.any { it.className.startsWith(TestProcessService::class.java.name) } }
        }
    }

    @Test
    fun autoConnectRestoresOnlyTheUsersOwnConnection() {
        val home = home()
        // Before any connection has been made, the auto-connect page leaves the VPN in state 4.
        Robolectric.buildActivity(StartVPNServiceActivity::class.java).setup()
        assertEquals(4, manager.getVpnState().state)
        connect(home)
        manager.disconnectVPN(false)
        waitFor("dropped") { manager.getVpnState().state == 4 }
        // After disconnectVPN(false) drops the connection, the auto-connect page finishes and the
        // VPN comes back to state 2.
        val auto = Robolectric.buildActivity(StartVPNServiceActivity::class.java).setup().get()
        assertTrue(auto.isFinishing)
        waitFor("connected") { manager.getVpnState().state == 2 }
        settle()
        // After a disconnect from the home button, a later auto-connect page must leave the VPN
        // disconnected.
        button(home).performClick()
        waitFor("disconnected") { manager.getVpnState().state == 4 }
        Robolectric.buildActivity(StartVPNServiceActivity::class.java).setup()
        settle()
        assertEquals(4, manager.getVpnState().state)
    }
}
