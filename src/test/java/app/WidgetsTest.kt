/*
 * Runs two custom views on Robolectric with the shared test application as context. The video test
 * calls setVideoURI and expects the crash logger's file to hold a line with the view's tag, the
 * group index and the looping flag. The image test sends a down and then an up, and expects both
 * to be refused and no click to fire.
 */
package app

import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import app.TestSupport.app
import app.notify.CrashLogger
import com.valtavo.free.fast.safe.unlimite.pages.guide.widgets.LetsVideoView
import com.valtavo.free.fast.safe.unlimite.pages.home.HomeImageView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @Test
    fun videoViewKeepsItsGroupAndLoopingInItsLog() {
        val video = LetsVideoView(app)
        video.tag = "guide"
        video.setVideoURI(Uri.parse("android.resource://${app.packageName}/1"), 2, true)
        val log = CrashLogger.logFile.readText()
        assertTrue(log.contains("LetsVideoView[tag: guide, groupIndex: 2]: setVideoUri isLooping = true"))
    }

    @Test
    fun homeImageSwallowsTouches() {
        val image = HomeImageView(app)
        var clicked = false
        image.setOnClickListener { clicked = true }
        val now = SystemClock.uptimeMillis()
        assertFalse(image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0)))
        // Calling dispatchTouchEvent directly still delivers this up even though the down was
        // refused, and the up is the event that would complete a click.
        assertFalse(image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0)))
        assertFalse(clicked)
    }
}
