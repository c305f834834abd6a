/*
 * Maps a throwable to a short label by BaseException code range; any other throwable becomes
 * "unknown" with its message.
 */
package app.error

import world.letsgo.booster.android.lib.exception.BaseException

fun Throwable.describe(): String {
    if (this is BaseException) {
        return when (code) {
            -10, -20, -30 -> "client ${code}"
            else -> if (code < 300) "status ${code}" else "http ${code}"
        }
    }

    return "unknown: ${message}"
}
