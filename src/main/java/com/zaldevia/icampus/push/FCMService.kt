/*
 * Receives Firebase Cloud Messaging callbacks and only logs them. A refreshed token is logged and
 * then passed to the base class. For each incoming message, the sender is logged, then the data
 * map if it is non-empty and the notification body if a notification is present.
 */
package com.zaldevia.icampus.push

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        Log.e("FSM:onNewToken", token)
        super.onNewToken(token)
    }

    override fun onMessageReceived(msg: RemoteMessage) {
        super.onMessageReceived(msg)

        Log.e("FSM:onMessage", "===============通知来啦=================")
        Log.e("FSM:onMessage", "onMessageReceived: ${msg.from}")
        if (!msg.data.isEmpty()) {
            Log.e("FSM:onMessage", "${msg.data}")
        }
        if (msg.notification != null) {
            Log.e("FSM:onMessage", "${msg.notification?.body}")
        }
    }
}
