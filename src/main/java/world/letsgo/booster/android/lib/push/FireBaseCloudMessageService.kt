/*
 * Receives Firebase Cloud Messaging lifecycle events and stores each newly issued registration
 * token.
 */
package world.letsgo.booster.android.lib.push

import com.google.firebase.messaging.FirebaseMessagingService
import app.notify.AppLogger
import world.letsgo.booster.android.lib.application.LetsBaseApplication

class FireBaseCloudMessageService : FirebaseMessagingService() {

    override fun onCreate() {
        super.onCreate()
        AppLogger.log("FCM", "FCM onCreate")
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Overwrites the stored userFcmToken preference, so only the latest token is kept.
        LetsBaseApplication.preferences().putString("userFcmToken", token)
        AppLogger.log("FCM", "FCM Token: $token")
    }
}
