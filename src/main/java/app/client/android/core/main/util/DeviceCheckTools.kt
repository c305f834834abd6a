/*
 * Heuristic checks on the device build and on the app's profile.
 */
package app.client.android.core.main.util

import android.content.Context
import android.os.Build
import android.os.Process

object DeviceCheckTools {
    /** True on the common emulator builds. */
    fun checkIsEmulator(context: Context): Boolean {
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") ||
            Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk")
    }

    /** True when the app runs in a cloned ("dual app") profile: another user than the owner. */
    fun checkIsDualApp(context: Context): Boolean {
        // The uid divided by 100000 is the Android user id, which is 0 for the owner. For example,
        // uid 1010123 gives 10, so the result is true. A files path without the package name also
        // counts as true.
        return Process.myUid() / 100000 != 0 || !context.filesDir.path.contains(context.packageName)
    }
}
