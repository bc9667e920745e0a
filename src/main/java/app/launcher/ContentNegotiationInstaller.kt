package app.launcher

import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.http.ContentType
import kotlinx.serialization.json.Json

object ContentNegotiationInstaller : (JsonFeature.Config) -> Unit {
    override fun invoke(install: JsonFeature.Config) {
        install.serializer = KotlinxSerializer(Json(builderAction = JsonConfigurator))
        // Adds ContentType.Application.Json to the existing acceptContentTypes instead of replacing it.
        install.acceptContentTypes = install.acceptContentTypes + ContentType.Application.Json
    }
}
