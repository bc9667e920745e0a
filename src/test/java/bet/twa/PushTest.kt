/*
 * Robolectric tests of push handling. FCMService reports delivery and builds the notification and
 * its button intents from the message data. LauncherActivity reports a push as opened and cancels
 * its notification. No report is sent when the host list cannot be fetched.
 */
package bet.twa

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.launcher.pushStatusReporter
import bet.batery.`in`.twa.R
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    private val manager get() = app.getSystemService(NotificationManager::class.java)
    /**
     * The finished messaging token task; every reported URL must carry this value as pushToken.
     */
    private val token get() = FirebaseMessaging.getInstance().token.result

    @Test
    fun aMessageIsReportedDeliveredAndShownWithItsButtons() {
        val api = apiServer()
        // The second button has null url, screen and object fields, so the optional ButtonDTO
        // fields are covered too.
        val buttons = """[{"text": "Open", "url": "https://www.example.com/a", "uniqueKey": "a",
            "open_screen": "match", "screen_object_id": "7"}, {"text": "Later", "url": null, "uniqueKey": "b",
            "open_screen": null, "screen_object_id": null}]"""
        val data = mapOf("title" to "Goal", "body" to "2:1", "url" to "https://www.example.com/m", "buttons" to buttons)
        // A data-only message with no notification payload, so the title and body come from the
        // data keys.
        Robolectric.setupService(FCMService::class.java).onMessageReceived(RemoteMessage("m1", data))
        waitUntil { api.requests.any { it.startsWith("/mobile/push/status") } }
        // The report is a GET on /mobile/push/status with the id, the pushToken and
        // status=DELIVERED.
        assertEquals("/mobile/push/status?id=m1&pushToken=$token&status=DELIVERED", api.requests.last())
        // Looked up under "m1".hashCode(), the id FCMService derives from the message id.
        val notification = shadowOf(manager).getNotification("m1".hashCode())
        assertEquals("Goal", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("2:1", notification.extras.getString(Notification.EXTRA_TEXT))
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals("m1", open.getStringExtra("EXTRA_PUSH_ID"))
        assertEquals("https://www.example.com/m", open.getStringExtra("EXTRA_URL"))
        assertEquals(listOf("Open", "Later"), notification.actions.map { it.title.toString() })
        val action = shadowOf(notification.actions[0].actionIntent).savedIntent
        assertEquals("https://www.example.com/a", action.getStringExtra("EXTRA_URL"))
        assertEquals("match", action.getStringExtra("EXTRA_OPEN_SCREEN"))
        assertEquals("7", action.getStringExtra("EXTRA_OBJECT_ID"))
        // The button intent carries the notification id as EXTRA_ACTION_ID.
        assertEquals("m1".hashCode(), action.getIntExtra("EXTRA_ACTION_ID", 0))
    }

    @Test
    fun openingFromAPushReportsOpenedAndCancelsItsNotification() {
        val api = apiServer()
        // Posts notification 7 so the launch below, which carries EXTRA_ACTION_ID 7, has a
        // notification to cancel.
        manager.notify(7, NotificationCompat.Builder(app, "push").setSmallIcon(R.drawable.ic_logo).build())
        launch(Intent(Intent.ACTION_MAIN).putExtra("EXTRA_PUSH_ID", "m2").putExtra("EXTRA_ACTION_ID", 7))
        // Cancelling happens within launch, with no wait, while the OPENED report arrives later
        // over the network.
        assertNull(shadowOf(manager).getNotification(7))
        waitUntil { api.requests.any { it.contains("status=OPENED") } }
        assertTrue(api.requests.contains("/mobile/push/status?id=m2&pushToken=$token&status=OPENED"))
    }

    @Test
    fun withoutAHostListNoReportIsSent() {
        val api = apiServer()
        // apiServer() pointed fixedHost at the server; deadHost replaces it, so fetchHosts fails
        // and pushStatusReporter has no host to send to.
        setFixedHost(deadHost)
        runBlocking { Robolectric.setupService(FCMService::class.java).pushStatusReporter("m3") }
        assertTrue(api.requests.isEmpty())
    }
}
