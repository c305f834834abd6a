/*
 * Finds the current process name. On API 28 and up it uses the platform call; below that it reads
 * /proc/self/cmdline and trims the trailing NUL padding.
 */
package app.notify

import android.app.Application
import android.os.Build
import java.io.File

object ProcessHelper {
    /** The name of the process this code runs in. */
    fun currentProcess(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        return File("/proc/self/cmdline").readText().trimEnd('\u0000')
    }
}
