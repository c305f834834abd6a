/*
 * Inflates the native ad layout into this linear layout and keeps it hidden at first. Clicks on
 * the skip button are passed to a listener registered through setOnSkipADListener. A click made
 * before any listener is set is ignored.
 */
package world.letsgo.booster.android.lib.ads

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import app.core.android.common.R

class NativeAdsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private var skipAdListener: SkipAdListener? = null

    init {
        inflateLayout(context)
    }

    /**
     * Runs from init, so the child view and the skip handler exist before any caller can use this
     * view. The view is inflated without a parent, and match-parent params are set on it before it
     * is added.
     */
    @SuppressLint("InflateParams")
    fun inflateLayout(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.ad_native_layout, null)
        view.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(view)
        // The view starts as GONE, and nothing here makes it visible again.
        visibility = GONE
        findViewById<Button>(R.id.ad_skip_button).setOnClickListener { onSkipClicked(it) }
    }

    private fun onSkipClicked(view: View) {
        if (skipAdListener != null) {
            skipAdListener!!.onSkip()
        }
    }

    /**
     * Setting a listener replaces the previous one, and only the latest listener receives skips.
     */
    fun setOnSkipADListener(onSkipADListener: SkipAdListener) {
        skipAdListener = onSkipADListener
    }

    interface SkipAdListener {
        fun onSkip()
    }
}
