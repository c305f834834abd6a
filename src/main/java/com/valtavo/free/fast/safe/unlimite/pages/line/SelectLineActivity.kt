/*
 * Hosts SelectLineFragment, reusing one restored into fl_root_layout or adding a new one, and
 * forwards processed intents to it. Unlike the guide screens, it leaves swipe back at the base
 * default. The toolbar up button restarts HomeActivity as the root of a fresh task.
 */
package com.valtavo.free.fast.safe.unlimite.pages.line

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.valtavo.free.fast.safe.unlimite.R
import com.valtavo.free.fast.safe.unlimite.pages.home.HomeActivity

import app.vpn.free.ui.main.view.pages.line.SelectLineFragment

import app.notify.CrashLogger
import app.notify.NavigationHelper

import world.letsgo.booster.android.lib.pages.base.BaseSwipeBackActivity

class SelectLineActivity : BaseSwipeBackActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main_papaya
    }

    override fun initPage(bundle: Bundle?) {
        val restored = supportFragmentManager.findFragmentById(R.id.fl_root_layout)
        this.selectLineFragment = if (restored is SelectLineFragment) {
            restored
        } else {
            null
        }
        CrashLogger.log("load SelectLineFragment")
        if (this.selectLineFragment == null) {
            this.selectLineFragment = SelectLineFragment()
            NavigationHelper.addFragment(
                supportFragmentManager,
                this.selectLineFragment!!,
                R.id.fl_root_layout,
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val newIntent = Intent(this, HomeActivity::class.java)
            // NEW_TASK with CLEAR_TASK clears the task HomeActivity would join before starting it,
            // so HomeActivity becomes that task's root.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // The launch is skipped when no activity resolves for the intent. A launch that still
            // throws is only logged.
            if (newIntent.resolveActivity(packageManager) != null) {
                try {
                    startActivity(newIntent)
                } catch (e: Exception) {
                    CrashLogger.log("startActivity Unexpected Exception caught: $e")
                }
            }
        }
        // The up item is still passed to the base handler after the restart.
        return super.onOptionsItemSelected(item)
    }

    override fun processIntent(intent: Intent) {
        super.processIntent(intent)
        this.selectLineFragment?.handleIntent(intent)
    }

    private var selectLineFragment: SelectLineFragment? = null
}
