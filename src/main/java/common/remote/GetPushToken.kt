package common.remote

import app.launcher.FcmTokenListener
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.Executor
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The messaging token, or null when the task fails.
 */
suspend fun getPushToken(): String? = suspendCancellableCoroutine { continuation ->
    FirebaseMessaging.getInstance().token
        .addOnCompleteListener(Executor { it.run() }, FcmTokenListener(continuation))
}
