/*
 * Ktor handler that responds with the push token, or with an empty string when none is returned.
 */
package app.launcher

import common.remote.getPushToken
import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.async

suspend fun webServerSendCoroutine(
        context: PipelineContext<Unit, ApplicationCall>,
) {
    // The result is awaited immediately, so this behaves like a direct suspending call.
    val firebaseTokenDeferred = context.async { getPushToken() }
    val pushToken = firebaseTokenDeferred.await()
    context.call.respond(
            PushTokenResponse(
                    pushToken ?: ""
            )
    )
}
