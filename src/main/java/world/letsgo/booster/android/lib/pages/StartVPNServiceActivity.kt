/*
 * A one-pixel activity that may start a VPN connection and then closes at once. It acts only when
 * the application reports the VPN app as in the foreground and the saved preference reads
 * "manualconnect". In that case it asks ProxyServiceManager to connect unless the VPN state is 1,
 * 2 or 3.
 */
package world.letsgo.booster.android.lib.pages

import android.os.Bundle
import android.view.Gravity

import androidx.appcompat.app.AppCompatActivity

import app.notify.AppLogger
import app.notify.ProcessHelper
import app.vpn.ProxyServiceManager

import world.letsgo.booster.android.lib.application.LetsBaseApplication

class StartVPNServiceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Shrink the window to 1x1 at the top-left so the activity stays invisible
        window.setGravity(Gravity.START or Gravity.TOP)
        val lp = window.attributes
        lp.x = 0
        lp.y = 0
        lp.height = 1
        lp.width = 1
        window.attributes = lp

        AppLogger.log("StartVPNServiceActivity","StartServiceActivity life process = ${ProcessHelper.currentProcess()}")

            if (getApp().isVpnAppInForeground) {
                // When the key is missing, the default "manualDisconnect" fails the check below,
                // so no connection starts; the comparison ignores case.
                val manualDisconnect = LetsBaseApplication.preferences().getString("manual_disconnect_sdk", "manualDisconnect")
                val status = ProxyServiceManager.instance.getVpnState()
                // Connection is requested with the source "button" only when the state is none of
                // 1, 2 or 3.
                if (manualDisconnect.equals("manualconnect", true) && status.state != 2 && status.state != 1 && status.state != 3) {
                    ProxyServiceManager.instance.startVPNConnect("button")
                }

        }

        // finish() runs on every path, so the activity never stays on screen.
        finish()
    }

    /**
     * The cast throws ClassCastException if the process's Application is not a
     * LetsBaseApplication.
     */
    fun getApp(): LetsBaseApplication {
        return application as LetsBaseApplication
    }
}
