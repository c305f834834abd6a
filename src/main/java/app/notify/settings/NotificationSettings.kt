/*
 * Checks whether the app may post notifications and opens the most specific system settings screen
 * available for them. openAppNotificationSettings builds an intent suited to the running API level
 * and starts it when some activity resolves it. If none does, it falls back to the app details
 * screen.
 */
package app.notify.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationManagerCompat

import app.notify.CrashLogger

import world.letsgo.booster.android.lib.application.LetsBaseApplication

internal object NotificationSettings {
    fun isNotificationsEnabled(): Boolean {
        // The state is read through the application instance, so no caller context is needed.
        val notificationManager = NotificationManagerCompat.from(LetsBaseApplication.INSTANCE)
        return notificationManager.areNotificationsEnabled()
    }

    fun openAppNotificationSettings(context: Context) {
        val intent = Intent()
        val sdkInt = Build.VERSION.SDK_INT
        // From API 26 on, the notification settings screen reads the package from the
        // "android.provider.extra.APP_PACKAGE" key.
        if (sdkInt >= Build.VERSION_CODES.O) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", LetsBaseApplication.INSTANCE.packageName)
        } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", LetsBaseApplication.INSTANCE.packageName)
            intent.putExtra("app_uid", LetsBaseApplication.INSTANCE.applicationInfo.uid)
        } else {
            // Below API 21 the app details screen is opened directly.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.putExtra("package", LetsBaseApplication.INSTANCE.packageName)
            intent.data = Uri.fromParts("package", LetsBaseApplication.INSTANCE.packageName, null)
        }

        var isStartedSpecifiedApp = false
        // A null from resolveActivity means no activity handles the intent. Only then does the app
        // details fallback below run.
        if (intent.resolveActivity(context.packageManager) != null) {
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                CrashLogger.log("startActivity Unexpected Exception caught: $e")
            }
            isStartedSpecifiedApp = true
        }

        // Fall back to the app details screen when no notification settings screen is available
        if (!isStartedSpecifiedApp) {
            val detailsIntent = Intent()
            detailsIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            detailsIntent.putExtra("package", LetsBaseApplication.INSTANCE.packageName)
            detailsIntent.data = Uri.fromParts("package", LetsBaseApplication.INSTANCE.packageName, null)
            if (detailsIntent.resolveActivity(context.packageManager) != null) {
                try {
                    context.startActivity(detailsIntent)
                } catch (e: Exception) {
                    CrashLogger.log("startActivity Unexpected Exception caught: $e")
                }
            }
        }
    }
}
