/*
 * Runs a started-only service that counts two-second ticks on a background thread and, on the
 * tenth tick, hops to the main thread to open StartVPNServiceActivity. Each start command
 * interrupts the previous thread before launching a new one, so only the latest counter runs, and
 * onDestroy interrupts it too. Lifecycle callbacks are logged, and binding is refused by returning
 * null.
 */
package world.letsgo.booster.android.lib.proxy

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.widget.Toast
import app.notify.AppLogger
import app.notify.CrashLogger
import world.letsgo.booster.android.lib.pages.StartVPNServiceActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class TestProcessService : Service() {
    /** The ticking thread of the latest start; a new start or onDestroy stops it. */
    private var worker: Thread? = null

    override fun onCreate() {
        super.onCreate()
        AppLogger.log("TestProcessService", "TestProcessService life onCreate()")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLogger.log("TestProcessService", "TestProcessService life onStartCommand()")

        // Interrupting the old thread makes its sleep throw and end its loop, so repeated starts
        // do not stack counters.
        worker?.interrupt()
        worker = Thread {
            var i = 0

            while (true) {

                i++
                try {
                    Thread.sleep(2000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    break
                }

                AppLogger.log("TestProcessService", "TestProcessService life i=$i")

                // This is checked after each sleep, so it fires once, about 20 seconds after the
                // start, and later ticks pass 10 and never match again.
                if (i == 10) {
                    Observable
                        .create<Boolean> { emitter -> emitter.onNext(true) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { _ ->
                            // Bring the VPN start screen up from this background service
                            val startIntent = Intent(this, StartVPNServiceActivity::class.java)
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                            // The launch is skipped when no activity resolves for the intent, and
                            // launch failures are logged rather than thrown.
                            if (startIntent.resolveActivity(packageManager) != null) {
                                try {
                                    startActivity(startIntent)
                                } catch (e: Exception) {
                                    CrashLogger.log("startActivity Unexpected Exception caught: $e")
                                }
                            }
                        }
                }
            }
        }.apply { start() }

        // Asks the system to recreate the service after it is killed, which calls onStartCommand
        // again, possibly with a null intent.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        AppLogger.log("TestProcessService", "TestProcessService life onTaskRemoved()")
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        worker?.interrupt()
        AppLogger.log("TestProcessService", "TestProcessService life onDestroy()")
        Toast.makeText(this, "onDestroy", Toast.LENGTH_SHORT).show()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
