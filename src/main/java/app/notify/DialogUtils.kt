/*
 * Stateless helpers for pages: status bar styling, dialog width, dp to pixel conversion and a
 * touch dimming effect.
 */
package app.notify

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog

/**
 * Window and dialog helpers shared by the pages.
 */
object DialogUtils {
    /** Draws the page under a transparent status bar. */
    fun setupActivity(activity: Activity) {
        // This flag lets the window paint the status bar itself, so the transparent color takes
        // effect.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    /** Sizes a shown dialog to 85 % of the screen width; the theme's dialog background stays. */
    fun adjustDialog(context: Context, dialog: AlertDialog) {
        // Without a window there is nothing to size, so the method returns and leaves the dialog
        // unchanged.
        val window = dialog.window ?: return
        val params = window.attributes
        // Multiplying before dividing keeps the integer result close. For example, a 1080 px
        // screen gives 1080 * 85 / 100 = 918 px.
        params.width = getScreenWidth(context) * 85 / 100
        window.attributes = params
    }

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun dp2px(context: Context, dp: Float): Float {
        // Returns fractional pixels. For example, 16 dp at density 2.75 gives 44 px.
        return dp * context.resources.displayMetrics.density
    }

    /** Dims the view while it is pressed; clicks still reach it. */
    @SuppressLint("ClickableViewAccessibility")
    fun applyPressEffect(view: View) {
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            false
        }
    }
}
