// Stand-in for Firebase Cloud Messaging's message: the members the app reads.
package com.google.firebase.messaging

class RemoteMessage(
    val messageId: String?,
    val data: Map<String, String>,
    val notification: Notification? = null,
) {
    class Notification(val title: String?, val body: String?)
}
