/*
 * Forwards debug lines to logcat unchanged, and errors with their stack traces.
 */
package app.notify

import android.util.Log

/**
 * The app's logcat logger.
 */
object AppLogger {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun error(tag: String, msg: String, t: Throwable) {
        Log.e(tag, msg, t)
    }
}
