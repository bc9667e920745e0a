/*
 * Configures the Ktor client JSON feature so responses are parsed by a kotlinx serializer built
 * with JsonConfigurator, which ignores unknown keys.
 */
package app.launcher

import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.http.ContentType
import kotlinx.serialization.json.Json

object ContentNegotiationInstaller : (JsonFeature.Config) -> Unit {
    override fun invoke(config: JsonFeature.Config) {
        // Json(builderAction) applies JsonConfigurator to a fresh builder.
        config.serializer = KotlinxSerializer(Json(builderAction = JsonConfigurator))
        // Adds ContentType.Application.Json to the existing acceptContentTypes instead of replacing it.
        config.acceptContentTypes = config.acceptContentTypes + ContentType.Application.Json
    }
}
