/*
 * Drives HomeActivity against the in-process Backend fake. It checks the drawer, log upload, the
 * update download, deep links, proxy error messages, the banner, the tester countdown and the
 * account image tip. Each test logs in as home-device in setUp, then changes Backend.shared or the
 * device record before building the page, so the page loads that prepared state. Because results
 * come from background work, actions alternate with waitFor polls. Dialogs, toasts, the clipboard,
 * downloads and started activities are read back through Robolectric shadows.
 */
package app

import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.TestSupport.app
import app.TestSupport.events
import app.TestSupport.settle
import app.TestSupport.waitFor
import app.home.HomeFragment
import app.messages.ProxyDealFailedMessage
import app.notify.CrashLogger
import app.notify.DownloadStore
import app.vpn.ProxyServiceManager
import com.valtavo.free.fast.safe.unlimite.R
import com.valtavo.free.fast.safe.unlimite.pages.home.HomeActivity
import falconapi.Backend
import java.io.ByteArrayOutputStream
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.present.job.JobAccountLoadDialogImgRes

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * The backend's record for the logged-in device: tests set its log level and deviceMsg to
     * shape what the app reads, and read back the logs it uploaded.
     */
    private lateinit var device: Backend.Device

    @Before
    fun setUp() {
        TestSupport.login("home-device")
        // The !! fails setUp at once if the login did not create a record for this id in the
        // shared backend.
        device = Backend.shared.device("home-device")!!
    }

    /**
     * setup() runs create, start, postCreate, resume and visible; settle() then drains main-looper
     * work so loads started during creation can land before a test reads views.
     */
    private fun home(intent: Intent? = null): ActivityController<HomeActivity> =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().also { settle() }

    private fun text(home: HomeActivity, id: Int) = home.findViewById<TextView>(id).text.toString()

    /**
     * Yields null instead of throwing when no dialog was shown, when the latest one is not an
     * AlertDialog, or when it has no message view, so it can be polled inside waitFor.
     */
    private fun dialogMessage(): String? =
        (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun drawerShowsTheAccountCopiesTheIdAndTheLogLevel() {
        // Set before the page is built so the drawer's log label reflects the debug level from the
        // first load.
        device.logLevel = "debug"
        val home = home().get()
        // The account details arrive asynchronously, so the test waits on the ID line and then
        // asserts the other drawer texts directly.
        waitFor("account") { text(home, R.id.user_gid) == "ID: ${device.gid}" }
        assertEquals("user${device.gid}", text(home, R.id.user_account_name))
        assertEquals("Version 1.0.0", text(home, R.id.menu_version))
        assertEquals("Upload log [Debug]", text(home, R.id.tv_up_log))
        home.findViewById<android.view.View>(R.id.click_copy_gid).performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(device.gid.toString(), clip.getItemAt(0).text.toString())
        assertEquals("Copied", text(home, R.id.tv_copyOk))
    }

    @Test
    fun uploadLogSendsTheLogAndAppliesTheNewLevel() {
        val home = home().get()
        // A log line is written and the device's level changed to trace before the upload, so the
        // test can check both that the upload carries the log and that the level returned
        // afterwards replaces the drawer label.
        CrashLogger.log("something to report")
        device.logLevel = "trace"
        home.findViewById<android.view.View>(R.id.upload_log).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Uploads land in device.logs on the backend thread, so the test polls before reading the
        // last entry.
        waitFor("upload") { device.logs.isNotEmpty() }
        assertTrue(device.logs.last().contains("something to report"))
        waitFor("level") { text(home, R.id.tv_up_log) == "Upload log [Trace]" }
        assertEquals("Log uploaded.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checkUpdateOffersTheNewVersionDownloadsAndInstallsIt() {
        // The description Faster is what the update dialog's message must show, and the URL is
        // where the download request points.
        Backend.shared.latestVersion = JSONObject().put("version", "2.0.0").put("title", "2.0").put("desc", "Faster")
            .put("url", "http://localhost/app-2.0.0.apk")
        val downloads = app.getSystemService(DownloadManager::class.java)
        // An unrelated download is queued first, so the update's request is not the first id the
        // manager issues.
        downloads.enqueue(DownloadManager.Request(Uri.parse("http://localhost/earlier")))
        val controller = home()
        val home = controller.get()
        waitFor("update tip") { home.findViewById<android.view.View>(R.id.version_update_tip).isShown }
        home.findViewById<android.view.View>(R.id.version_update_tip).performClick()
        waitFor("update dialog") { dialogMessage() == "Faster" }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        // The store keeps the pending id and its target file path; the test takes zero to mean
        // nothing is pending, as the later assertion shows.
        val id = DownloadStore.getInstance().downloadId
        assertTrue(id != 0L)
        assertTrue(DownloadStore.getInstance().downloadPaths[id]!!.endsWith("update-2.0.0.apk"))
        // Marks the request finished in the shadow manager and broadcasts completion as the system
        // would; the app then starts an activity with the APK type and resets the stored id to 0.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        settle()
        val install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(0L, DownloadStore.getInstance().downloadId)
        // With the backend now reporting 1.0.0, the same version the drawer shows as installed, an
        // upgrade link must end in the up-to-date toast.
        Backend.shared.latestVersion = JSONObject().put("version", "1.0.0")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("freevpn://home?upgrade=true"))
        // Checks that the manifest routes the link to HomeActivity before the link is delivered to
        // the existing page through newIntent.
        assertEquals(HomeActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        controller.newIntent(link)
        waitFor("no update") { ShadowToast.getTextOfLatestToast() == "You have the latest version." }
    }

    @Test
    fun deepLinksConnectAndSignOut() {
        TestSupport.hostVpnService()
        val controller = home()
        // Sign-out is driven by an intent extra, not a link; afterwards the drawer shows the
        // signed-out name.
        controller.newIntent(Intent().putExtra("RemoveCurrentAccount", true))
        settle()
        assertEquals("Signed out.", ShadowToast.getTextOfLatestToast())
        assertEquals("Not signed in", text(controller.get(), R.id.user_account_name))
        // hostVpnService ran first, so connecting can bind the service; states 2 and 4 are the
        // values these tests wait on as connected and disconnected.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("freevpn://home?action=connect")))
        waitFor("connected") { ProxyServiceManager.instance.getVpnState().state == 2 }
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("freevpn://home?action=disConnect")))
        waitFor("disconnected") { ProxyServiceManager.instance.getVpnState().state == 4 }
    }

    @Test
    fun proxyErrorsShowTheirDialogsAndSnacks() {
        home()
        // Each code takes a different path: 102 shows the expired-account dialog, -88 shows its
        // message text as a toast, and 110 reads version and url from extension.upgrade and shows
        // the unsupported-version dialog.
        EventBus.getDefault().post(ProxyDealFailedMessage("", 102, JSONObject()))
        settle()
        assertEquals("Your account has expired.", dialogMessage())
        EventBus.getDefault().post(ProxyDealFailedMessage("ad failed", -88, JSONObject()))
        settle()
        assertEquals("ad failed", ShadowToast.getTextOfLatestToast())
        val upgrade = JSONObject().put("extension", JSONObject().put("upgrade", JSONObject().put("version", "9.0").put("url", "http://localhost/a.apk")))
        EventBus.getDefault().post(ProxyDealFailedMessage("", 110, upgrade))
        settle()
        assertEquals("This version is no longer supported. Please update.", dialogMessage())
    }

    @Test
    fun bannerShowsTheConfiguredUnitAndReportsTheRequest() {
        val home = home().get()
        // The banner view is added into the container once the ad loads, so a nonzero child count
        // marks it shown; the request and success events come from the analytics fake.
        waitFor("banner") { home.findViewById<android.view.ViewGroup>(R.id.banner_ads_view).childCount > 0 }
        waitFor("ad events") { events().containsAll(listOf("ad_request_sent", "ad_request_successful")) }
    }

    @Test
    fun testerDeviceSwitchesToTheTestEnvironmentWithCountdown() {
        // tester_end is in epoch seconds, 7200 of them ahead, so as soon as the remaining time
        // drops below two hours the tip begins with 01:.
        device.deviceMsg = JSONObject().put("tester", true).put("tester_end", System.currentTimeMillis() / 1000 + 7200).put("tester_version", 3)
        val controller = home()
        val home = controller.get()
        waitFor("test env dialog") { dialogMessage() == "The test environment is on. Reconnect to use it." }
        // Turning on the test environment persists sdkEnvIsDebugging in LetsBaseApplication.MK.
        assertTrue(LetsBaseApplication.MK.decodeBool("sdkEnvIsDebugging", false))
        waitFor("countdown") { text(home, R.id.tv_sdk_env_tip).startsWith("Test environment: 01:") }
        // The page's view goes and comes back while the page stays: the countdown ticks on the new view.
        val page = home.supportFragmentManager.fragments.first { it is HomeFragment }
        home.supportFragmentManager.beginTransaction().detach(page).commitNow()
        // Real time passes while the view is detached, and the tip must still read a running
        // countdown once a new view is attached.
        Thread.sleep(5500)
        settle()
        home.supportFragmentManager.beginTransaction().attach(page).commitNow()
        waitFor("countdown again") { text(home, R.id.tv_sdk_env_tip).startsWith("Test environment: 01:") }
        controller.pause().stop().destroy()
        // Resets the tester flag on the shared backend record after the page is destroyed.
        device.deviceMsg = JSONObject().put("tester", false)
    }

    @Test
    fun accountImageShowsAsTipAndNoImageClearsTheCache() {
        // Encodes a real 40x20 PNG so the image dialog has a decodable bitmap to show.
        val png = ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // dialogImages maps a key to its format, bytes and link; the app caches the image in a
        // file named after the key.
        Backend.shared.dialogImages["promo"] = Triple("png", png, "http://localhost/promo")
        home()
        waitFor("image tip") { ShadowDialog.getLatestDialog()?.findViewById<ImageView>(R.id.img_sources)?.drawable != null }
        assertTrue(JobAccountLoadDialogImgRes.imageCacheDir().resolve("promo").exists())
        Backend.shared.dialogImages.clear()
        home()
        // With no images configured, the next home load removes the whole cache directory, not
        // only the entry.
        waitFor("cache cleared") { !JobAccountLoadDialogImgRes.imageCacheDir().exists() }
    }
}
