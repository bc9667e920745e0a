/*
 * Handles each incoming Firebase push in two steps. First it starts pushStatusReporter on an IO
 * coroutine with the message id. Then it builds a notification in the "push" channel, with
 * optional buttons decoded from the data. Every tap target is a PendingIntent into
 * LauncherActivity carrying the push id, url, screen and object extras. Button intents also carry
 * the notification id as EXTRA_ACTION_ID, and PushTest shows LauncherActivity cancelling the
 * notification with it.
 */
package bet.twa

import android.app.PendingIntent
import android.content.Intent
import app.launcher.ButtonDTO
import app.launcher.JsonConfig
import app.launcher.pushStatusReporter
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import bet.batery.`in`.twa.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Reports each push as delivered and shows it as a notification that opens LauncherActivity.
 */
class FCMService : FirebaseMessagingService() {

    /**
     * Built on first use, and httpClientOf hands out this same instance.
     */
    private val httpClient: HttpClient by lazy { appHttpClient() }
    /**
     * The delivery report runs on this IO scope, so onMessageReceived goes on to notify without
     * waiting for the network.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun httpClientOf(): HttpClient = httpClient

    override fun onMessageReceived(message: RemoteMessage) {
        // A message without an id is reported with the empty string, and its notification id
        // becomes 0, since the empty string hashes to 0.
        val messageId = message.messageId ?: ""
        scope.launch { pushStatusReporter(messageId) }

        val data = message.data
        // Deriving the notification id from the message id means a repeated message id replaces
        // its earlier notification; PushTest looks for "m1" under "m1".hashCode().
        val notificationId = messageId.hashCode()
        val manager = NotificationManagerCompat.from(this)
        // Done before notify on every message, so the channel exists even for the first push.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(getString(R.string.appName))
                .build()
        )
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(message.notification?.title ?: data["title"])
            .setContentText(message.notification?.body ?: data["body"])
            .setAutoCancel(true)
            .setContentIntent(
                openIntent(notificationId, messageId, data["url"], data["open_screen"], data["screen_object_id"], null)
            )
        // Each button's request code is notificationId + index + 1, keeping it apart from the
        // content intent's code under FLAG_UPDATE_CURRENT. For example, id 100 gives 101 and 102
        // for two buttons.
        data["buttons"]?.let { Json(builderAction = JsonConfig.INSTANCE).decodeFromString<List<ButtonDTO>>(it) }
            ?.forEachIndexed { index, button ->
                val intent = openIntent(
                    notificationId + index + 1, messageId,
                    button.url, button.open_screen, button.screen_object_id, notificationId
                )
                // Actions are added in array order, which PushTest checks as Open then Later.
                builder.addAction(0, button.text, intent)
            }
        manager.notify(notificationId, builder.build())
    }

    private fun openIntent(
        requestCode: Int,
        pushId: String,
        url: String?,
        openScreen: String?,
        objectId: String?,
        actionId: Int?
    ): PendingIntent {
        // Null url, screen or object values are still put as extras, so every intent carries the
        // same keys.
        val intent = Intent(this, LauncherActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("EXTRA_PUSH_ID", pushId)
            .putExtra("EXTRA_URL", url)
            .putExtra("EXTRA_OPEN_SCREEN", openScreen)
            .putExtra("EXTRA_OBJECT_ID", objectId)
        // Only button intents pass a notification id here; the content intent passes null, so a
        // plain tap carries no EXTRA_ACTION_ID.
        if (actionId != null) {
            intent.putExtra("EXTRA_ACTION_ID", actionId)
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, and FLAG_IMMUTABLE stops the receiver from changing them.
        return PendingIntent.getActivity(
            this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    companion object {
        private const val CHANNEL_ID = "push"
    }
}
