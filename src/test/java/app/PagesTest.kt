/*
 * Exercises the pages reached from home: line selection, the notification list, the rating dialog
 * after a disconnect, and the rate, support and mail actions. Each test logs in as pages-device
 * and starts pages with Robolectric controllers. Where a page starts another, the test rebuilds
 * the target activity from the captured intent. Results are checked in the stored settings, the
 * analytics and Intercom fakes, and view texts. Connecting needs hostVpnService first, and waitFor
 * covers results that come from background work.
 */
package app

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.RatingBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.TestSupport.app
import app.TestSupport.events
import app.TestSupport.settle
import app.TestSupport.waitFor
import app.notify.NotifyDialogs
import app.vpn.ProxyServiceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.valtavo.free.fast.safe.unlimite.R
import com.valtavo.free.fast.safe.unlimite.pages.home.HomeActivity
import com.valtavo.free.fast.safe.unlimite.pages.line.SelectLineActivity
import com.valtavo.free.fast.safe.unlimite.pages.notify.NotifyActivity
import io.intercom.android.sdk.Intercom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import world.letsgo.booster.android.lib.application.LetsBaseApplication

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    @Before
    fun setUp() {
        TestSupport.login("pages-device")
    }

    /**
     * Runs the full lifecycle, then settles, so first loads have run before a test reads the page.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().also { settle() }

    /**
     * The cast throws if the latest dialog is not an AlertDialog, so this is only used right after
     * the test has shown one.
     */
    private fun lastDialog() = ShadowAlertDialog.getLatestDialog() as AlertDialog

    @Test
    fun selectLineStoresTheChoiceAndHomeShowsIt() {
        val controller = home()
        controller.get().findViewById<View>(R.id.select_line).performClick()
        val intent = shadowOf(controller.get()).nextStartedActivity
        assertEquals(SelectLineActivity::class.java.name, intent.component!!.className)
        // The started intent is replayed into a new controller because Robolectric records started
        // activities without launching them.
        val pageController = Robolectric.buildActivity(SelectLineActivity::class.java, intent).setup()
        val page = pageController.get()
        val list = page.findViewById<RecyclerView>(R.id.select_line_rv)
        // The backend fake supplies three lines, and the list fills asynchronously.
        waitFor("lines") { list.adapter!!.itemCount == 3 }
        // Clicking the switch sets the manager's connection type to the one keyed general.
        page.findViewById<Switch>(R.id.method_switch).performClick()
        assertEquals("general", ProxyServiceManager.instance.vpnType.key)
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // these the holder lookup returns null.
        list.measure(0, 0)
        list.layout(0, 0, 720, 1280)
        // Position 1 is the India entry: choosing it stores area code in under
        // user_select_line_area and finishes the page.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("in", LetsBaseApplication.MK.decodeString("user_select_line_area", ""))
        assertTrue(page.isFinishing)
        // The Up action starts home as a new task that clears the old one, which is why the flags
        // are compared exactly.
        page.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        val up = shadowOf(page).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, up.flags)
        pageController.pause().stop().destroy()
        // Home is taken through stop and back to resumed so that it shows the line chosen while it
        // was in the background.
        controller.pause().stop().restart().start().resume()
        settle()
        assertEquals("Line: India", controller.get().findViewById<TextView>(R.id.current_line).text.toString())
        TestSupport.hostVpnService()
        // The connect from home uses the stored line, and disconnectVPN then returns the manager
        // to state 4 for the next test.
        controller.get().findViewById<View>(R.id.rl_dis_conn).performClick()
        waitFor("connected on the line") { ProxyServiceManager.instance.getVpnState().state == 2 }
        ProxyServiceManager.instance.disconnectVPN(false)
        waitFor("disconnected") { ProxyServiceManager.instance.getVpnState().state == 4 }
    }

    @Test
    fun notificationsListMarkReadAndLowerTheBadge() {
        val pageController = Robolectric.buildActivity(NotifyActivity::class.java).setup()
        val page = pageController.get()
        val list = page.findViewById<RecyclerView>(R.id.recyclerview_notify)
        // The backend holds two notifications; the title counts unread ones, so opening the first
        // drops it from (2) to (1).
        waitFor("notifications") { list.adapter!!.itemCount == 2 }
        assertEquals("Notifications (2)", page.supportActionBar!!.title)
        list.measure(0, 0)
        list.layout(0, 0, 720, 1280)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Welcome aboard", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_notify_desc).text.toString())
        waitFor("marked read") { page.supportActionBar!!.title == "Notifications (1)" }
        ShadowDialog.getLatestDialog().dismiss()
        pageController.pause().stop().destroy()
        val home = home().get()
        // The home badge shows the one unread item left, and the top notification row opens that
        // remaining one.
        waitFor("badge") { home.findViewById<TextView>(R.id.tv_notify_size).text.toString() == "1" }
        home.findViewById<View>(R.id.linear_top_notify).performClick()
        assertEquals("Faster lines this week", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_notify_desc).text.toString())
    }

    @Test
    fun ratingAfterDisconnectSendsLinkReview() {
        TestSupport.hostVpnService()
        // A stored total of 7200 seconds of connection time is enough for the rating dialog to
        // follow this disconnect.
        LetsBaseApplication.MK.encode("StartServiceConnTimeTotal", 7200L)
        val home = home().get()
        home.findViewById<View>(R.id.rl_dis_conn).performClick()
        waitFor("connected") { ProxyServiceManager.instance.getVpnState().state == 2 }
        settle()
        home.findViewById<View>(R.id.rl_dis_conn).performClick()
        waitFor("rating") { ShadowDialog.getLatestDialog()?.findViewById<RatingBar>(R.id.rating_bar) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // Three stars and the first reason checked: the Link_Review event must carry Rating 3 and
        // Reason_Slow 1.
        dialog.findViewById<RatingBar>(R.id.rating_bar).rating = 3f
        val reasons = dialog.findViewById<android.view.ViewGroup>(R.id.rating_reasons)
        reasons.getChildAt(0).findViewById<CheckBox>(R.id.type_check_box).isChecked = true
        dialog.findViewById<View>(R.id.rating_submit).performClick()
        waitFor("Link_Review") { events().contains("Link_Review") }
        // The analytics fake keeps each event as a name and bundle pair; the last Link_Review pair
        // is taken in case earlier ones exist.
        val review = FirebaseAnalytics.getInstance(app).events.last { it.first == "Link_Review" }.second!!
        assertEquals(3, review.getInt("Rating"))
        assertEquals(1, review.getInt("Reason_Slow"))
    }

    @Test
    fun supportOpensTheMessengerOrTheMailAndRateOpensTheStore() {
        val home = home().get()
        // The Intercom fake counts messenger openings; the count is captured first so the later
        // check sees exactly one more.
        val shown = Intercom.client().messengerShown
        home.findViewById<View>(R.id.rate_app).performClick()
        assertEquals(Uri.parse(app.getString(R.string.STORE_LINK_URL_FOR_FREE_VERSION_RATING)),
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data)
        // With notifications disabled, the open link first asks to turn them on; the negative
        // button declines and the messenger still opens.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        settle()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("freevpn://home?open=true")))
        settle()
        assertEquals("Turn on notifications to hear from us.", lastDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        lastDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        settle()
        assertEquals(shown + 1, Intercom.client().messengerShown)
        // The mail action starts a chooser that wraps the send intent, read back from
        // EXTRA_INTENT; its subject must contain the user's gid.
        NotifyDialogs.showEmailDialog(controller.get())
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        val mail = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("mailto:support@localhost", sendTo.data.toString())
        assertTrue(sendTo.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains(LetsBaseApplication.instance().getGid().toString()))
    }
}
