/*
 * Runs the app's start paths as a device would: a cold start from the guide to home, a link on a
 * cold start, and a return to a running home. A cold start sets the system device id, lets the
 * guide log in, and follows the intent it starts into home. A link is first resolved through the
 * manifest, then forwarded through the guide so home still receives the link's data. A hot start
 * backgrounds home, and home then starts the hot guide for a result that is fed back to it. show()
 * lays out and draws each page at 720x1280 with native graphics.
 */
package app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valtavo.free.fast.safe.unlimite.pages.guide.GuideActivity
import com.valtavo.free.fast.safe.unlimite.pages.guide.HotGuideActivity
import com.valtavo.free.fast.safe.unlimite.pages.home.HomeActivity
import falconapi.Backend
import io.intercom.android.sdk.Intercom
import java.time.Duration
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import world.letsgo.booster.android.lib.application.LetsBaseApplication

/**
 * The start the host makes (Application, then the launcher), which is also the README's start
 * command: it prints each screen's visible texts and writes its PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun coldStartLogsInAndOpensHome() {
        // The guide logs in with ANDROID_ID, so it is set before the activity is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-a")
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        show("guide", guide)
        settle()
        val next = shadowOf(guide).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(guide.isFinishing)
        // A nonzero gid shows the login completed before the guide handed over to home.
        assertTrue(LetsBaseApplication.instance().getGid() != 0L)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        settle()
        val texts = show("home", home)
        assertTrue(texts.contains("Connect"))
        // The login tip toast comes after a delay, so the looper clock is advanced three seconds
        // before reading it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(Backend.shared.loginTip, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLinkOnAColdStartLogsInAndReachesHome() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-c")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("freevpn://home?open=true"))
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!.activityInfo.name
        // A page that finishes in onCreate goes no further, as on a device.
        val opened = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity::class.java), link).create().get()
        assertTrue(opened.isFinishing)
        // The guide is built from the intent the finished page started, and must pass the link's
        // data on to home.
        val guide = Robolectric.buildActivity(GuideActivity::class.java, shadowOf(opened).nextStartedActivity).setup().get()
        settle()
        val next = shadowOf(guide).nextStartedActivity
        assertEquals(link.data, next.data)
        val shown = Intercom.client().messengerShown
        Robolectric.buildActivity(HomeActivity::class.java, next).setup()
        settle()
        // Home handles open=true by opening the messenger exactly once.
        assertEquals(shown + 1, Intercom.client().messengerShown)
    }

    @Test
    fun hotStartOpensTheHotGuideAndChecksTheVpnState() {
        TestSupport.login("device-b")
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        settle()
        controller.pause().stop()
        controller.restart().start().resume()
        // Coming back to the foreground makes home start the hot guide for a result rather than a
        // plain start.
        val hotIntent = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(HotGuideActivity::class.java.name, hotIntent.intent.component!!.className)
        val hot = Robolectric.buildActivity(HotGuideActivity::class.java, hotIntent.intent).setup().get()
        show("hot-guide", hot)
        // The hot guide finishes with RESULT_OK during its own setup; the result is then delivered
        // back to home by hand.
        assertTrue(hot.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(hot).resultCode)
        shadowOf(controller.get()).receiveResult(hotIntent.intent, Activity.RESULT_OK, null)
        settle()
    }

    private fun settle() {
        // idle() runs only tasks already due, without moving the clock, unlike TestSupport.settle;
        // the short sleeps let background threads post work between rounds.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun show(name: String, activity: Activity): List<String> {
        val root = activity.window.decorView
        // Exact specs and a layout are needed before drawing, since an activity's views are never
        // laid out in this environment otherwise.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = ArrayList<String>()
        fun walk(view: View) {
            // A hidden view ends the walk for its whole subtree, so only on-screen texts are
            // returned.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        println("[$name] " + texts.joinToString(" | "))
        return texts
    }
}
