/*
 * Configures Ktor's JSON feature to use kotlinx serialization with the JsonConfig settings.
 */
package app.launcher

import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.http.ContentType
import kotlinx.serialization.json.Json

internal object ApiClientConfig {
    /**
     * Adds JSON to the existing accepted content types instead of replacing them.
     */
    val INSTANCE: JsonFeature.Config.() -> Unit = {
        serializer = KotlinxSerializer(Json(builderAction = JsonConfig.INSTANCE))
        acceptContentTypes = acceptContentTypes + ContentType.Application.Json
    }
}
