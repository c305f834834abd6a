/*
 * Main screen holding HomeFragment, shown only after a stored login flag is set; otherwise it
 * hands the launch link to GuideActivity and closes. Each onStart while the application was not in
 * the foreground launches the hot guide through an activity-result contract. A true result asks
 * HomeFragment to check the VPN connection status and show a tip. Intents the base class processes
 * are forwarded to the fragment.
 */
package com.valtavo.free.fast.safe.unlimite.pages.home

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import com.valtavo.free.fast.safe.unlimite.R
import com.valtavo.free.fast.safe.unlimite.pages.guide.GuideActivity

import app.home.HomeFragment
import app.vpn.free.ui.main.view.pages.home.HotGuideActivityResultContract

import app.notify.CrashLogger
import app.notify.NavigationHelper

import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.pages.home.HomeBaseActivity

class HomeActivity : HomeBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main_papaya
    }

    override fun initPage(bundle: Bundle?) {
        setSwipeBackEnable(false)
        // A link that opens the app before the device has logged in goes through the launcher's login.
        if (!LetsBaseApplication.MK.decodeBool("Login_Success", false)) {
            // setData passes the original link on, so GuideActivity receives it.
            startActivity(Intent(this, GuideActivity::class.java).setData(intent.data))
            finish()
            return
        }
        val restored = supportFragmentManager.findFragmentById(R.id.fl_root_layout)
        mHomeFragment = if (restored is HomeFragment) {
            restored
        } else {
            null
        }
        CrashLogger.log("load HomeFragment")
        if (this.mHomeFragment == null) {
            this.mHomeFragment = HomeFragment()
            NavigationHelper.addFragment(
                supportFragmentManager,
                this.mHomeFragment!!,
                R.id.fl_root_layout
            )
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun processIntent(intent: Intent) {
        super.processIntent(intent)
        this.mHomeFragment?.handleIntent(intent)
    }

    /**
     * Registered as a field so that registration happens during construction, before the activity
     * is started, as the result API requires. Any result other than true is ignored.
     */
    private val launcher = registerForActivityResult(HotGuideActivityResultContract()) {
        if (it == true) {
            mHomeFragment?.checkVPNConnectStatusAndTip()
        }
    }

    override fun onStart() {
        // Read before super.onStart() runs, and the check below uses this stored value.
        val isForeground = LetsBaseApplication.isForeground()
        CrashLogger.log("HomeActivity onStart isForeground: $isForeground")
        super.onStart()
        if (!isForeground) {
            overridePendingTransition(0, 0)
            launcher.launch(null)
        }
    }

    private var mHomeFragment: HomeFragment? = null
}
