/*
 * Reads the app's first install time from the package manager on each access.
 */
package app.install

import world.letsgo.booster.android.lib.application.LetsBaseApplication

object InstallTracker {
    /** When the app was first installed, from the package manager; null when unknown. */
    val firstInstallTime: Long?
        get() = try {
            val context = LetsBaseApplication.getAppContext()
            // A non-positive time, or any exception from the lookup, yields null.
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime.takeIf { it > 0 }
        } catch (e: Exception) {
            null
        }
}
