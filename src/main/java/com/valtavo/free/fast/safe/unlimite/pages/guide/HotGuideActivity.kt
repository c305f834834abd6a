/*
 * Works like the guide screen but for HotGuideFragment, and without the brought-to-front exit.
 * initPage turns off swipe back, sets up dialogs for this activity, then reuses a restored
 * HotGuideFragment from fl_root_layout or adds a new one. processIntent forwards intents to that
 * fragment.
 */
package com.valtavo.free.fast.safe.unlimite.pages.guide

import android.content.Intent
import android.os.Bundle

import com.valtavo.free.fast.safe.unlimite.R

import app.vpn.free.ui.main.view.pages.guide.HotGuideFragment

import app.notify.DialogUtils
import app.notify.NavigationHelper

import world.letsgo.booster.android.lib.pages.base.BaseSwipeBackActivity

class HotGuideActivity : BaseSwipeBackActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main_papaya
    }

    override fun initPage(bundle: Bundle?) {
        setSwipeBackEnable(false)
        DialogUtils.setupActivity(this)
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up here instead of added again.
        val restored = supportFragmentManager.findFragmentById(R.id.fl_root_layout)
        hotGuideFragment = if (restored is HotGuideFragment) {
            restored
        } else {
            null
        }
        if (this.hotGuideFragment == null) {
            this.hotGuideFragment = HotGuideFragment()
            NavigationHelper.addFragment(
                supportFragmentManager,
                this.hotGuideFragment!!,
                R.id.fl_root_layout
            )
        }
    }

    override fun processIntent(intent: Intent) {
        super.processIntent(intent)
        this.hotGuideFragment?.handleIntent(intent)
    }

    private var hotGuideFragment: HotGuideFragment? = null
}
