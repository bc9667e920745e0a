// Stand-in for Firebase Cloud Messaging's service (a server that sends to devices can't be had
// here): messages reach onMessageReceived only from a caller.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
