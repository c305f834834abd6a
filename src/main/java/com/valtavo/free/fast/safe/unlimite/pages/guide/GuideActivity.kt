/*
 * Hosts GuideFragment as the only content fragment of a screen with swipe back turned off, and
 * forwards each intent the base class processes to that fragment. initPage either reuses the
 * fragment the manager restored into fl_root_layout or adds a new one. It leaves the screen at
 * once when the launch only brought an existing task forward.
 */
package com.valtavo.free.fast.safe.unlimite.pages.guide

import android.content.Intent
import android.os.Bundle

import com.valtavo.free.fast.safe.unlimite.R

import app.vpn.free.ui.main.view.pages.guide.GuideFragment

import app.notify.DialogUtils
import app.notify.NavigationHelper

import world.letsgo.booster.android.lib.pages.base.BaseSwipeBackActivity

class GuideActivity : BaseSwipeBackActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main_papaya
    }

    override fun initPage(bundle: Bundle?) {
        setSwipeBackEnable(false)
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
            // Started into an existing task that was brought to the front
            finish()
            return
        }
        DialogUtils.setupActivity(this)

        val restored = supportFragmentManager.findFragmentById(R.id.fl_root_layout)
        // Reusing a restored fragment keeps a recreated activity from stacking a second
        // GuideFragment over the one the fragment manager brought back.
        guideFragment = if (restored is GuideFragment) {
            restored
        } else {
            null
        }
        if (this.guideFragment == null) {
            this.guideFragment = GuideFragment()
            NavigationHelper.addFragment(
                supportFragmentManager,
                this.guideFragment!!,
                R.id.fl_root_layout
            )
        }
    }

    override fun processIntent(intent: Intent) {
        super.processIntent(intent)
        // guideFragment stays null when initPage returned early, so the ?. call then drops the
        // intent.
        this.guideFragment?.handleIntent(intent)
    }

    private var guideFragment: GuideFragment? = null
}
