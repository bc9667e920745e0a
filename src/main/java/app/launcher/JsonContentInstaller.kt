/*
 * Registers a Gson converter for application/json with Ktor content negotiation, so data classes
 * such as AFResponse are sent as JSON.
 */
package app.launcher

import com.google.gson.GsonBuilder
import io.ktor.features.ContentNegotiation
import io.ktor.gson.GsonConverter
import io.ktor.http.ContentType

object JsonContentInstaller : (ContentNegotiation.Configuration) -> Unit {
    override fun invoke(config: ContentNegotiation.Configuration) {
        val converter = GsonConverter(
                run {
                    val builder = GsonBuilder()
                    // This must run before create(), because later builder changes don't reach the
                    // built Gson.
                    GsonConfigBlock(builder)
                    builder.create()
                }
        )

        config.register(ContentType.Application.Json, converter)
    }
}
