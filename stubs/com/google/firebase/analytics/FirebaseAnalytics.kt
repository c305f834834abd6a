/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is not served): records the
 * events, user id and user properties it is given.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    val events = ArrayList<Pair<String, Bundle?>>()
    val userProperties = HashMap<String, String?>()
    var userId: String? = null
        private set

    fun logEvent(name: String, params: Bundle?) {
        // Any event name is kept here, whereas the SDK drops events whose names are too long or
        // use a reserved prefix.
        synchronized(events) { events.add(name to params) }
    }

    fun setUserId(id: String?) {
        userId = id
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
