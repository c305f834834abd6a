/*
 * Reads this app's version name and code from the package manager and compares dotted version
 * strings.
 */
package world.letsgo.booster.android.lib.utils

import android.content.Context
import android.os.Build

object VersionUtils {
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun getVersionCode(context: Context): Int {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
 // toInt keeps the low 32 bits of longVersionCode, which hold the versionCode.
 info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
    }

    /** Compares dotted versions number by number: "1.10.0" is newer than "1.9". */
    fun isNewerVersion(remote: String, local: String): Boolean {
        // Parts that are not numbers count as 0, and so do missing parts, so "1.2" and "1.2.0" are
        // equal and give false.
        val r = remote.split('.').map { it.toIntOrNull() ?: 0 }
        val l = local.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(r.size, l.size)) {
            val diff = r.getOrElse(i) { 0 } - l.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }
}
