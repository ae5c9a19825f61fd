package com.zaldevia.icampus.push

import android.util.Log

import com.google.firebase.messaging.FirebaseMessaging

/**
 * Gets the FCM token of this device and hands it to PushManager. The Firebase project comes from
 * the app's Firebase setup, so appId and appKey are not needed here. When no token can be had
 * (Firebase not set up, no Play services, no network) the failure is only logged.
 */
class GoogleInitializer : PushInitializer {
    override fun init(appId: String, appKey: String) {
        val messaging = try {
            FirebaseMessaging.getInstance()
        } catch (e: IllegalStateException) {
            // Thrown when no FirebaseApp was initialized for this process.
            Log.e("GoogleInit: err", e.toString())
            return
        }
        messaging.token
                .addOnSuccessListener {
                    PushManager.setPushToken(it)
                    Log.e("GoogleInit: token", PushManager.getPushToken())
                }
                .addOnFailureListener {
                    Log.e("GoogleInit: err", it.toString())
                }
    }
}
