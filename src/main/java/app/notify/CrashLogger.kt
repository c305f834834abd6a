/*
 * Appends timestamped lines to crash.log in the files folder, with stack traces when a throwable
 * is given.
 */
package app.notify

import android.util.Log
import java.io.File
import world.letsgo.booster.android.lib.application.LetsBaseApplication

/**
 * The diagnostic log: each saved line goes to logcat and to a file in the app's files folder, which
 * the log upload sends.
 */
object CrashLogger {
    private const val TAG = "CrashLogger"

    val logFile: File
        get() = File(LetsBaseApplication.getAppContext().filesDir, "crash.log")

    /**
     * Synchronized so that lines written from several threads don't interleave in the file.
     */
    @Synchronized
    fun log(msg: String, t: Throwable? = null) {
        Log.i(TAG, msg, t)
        val line = if (t == null) msg else "$msg: ${Log.getStackTraceString(t)}"
        // Each line starts with epoch milliseconds. appendText creates the file when it is
        // missing.
        logFile.appendText("${System.currentTimeMillis()} $line\n")
    }

    fun debugNoSave(msg: String) {
        Log.d(TAG, msg)
    }
}
