package app.launcher

import com.google.gson.GsonBuilder
import io.ktor.features.ContentNegotiation
import io.ktor.gson.GsonConverter
import io.ktor.http.ContentType

object JsonContentInstaller : (ContentNegotiation.Configuration) -> Unit {
    override fun invoke(config: ContentNegotiation.Configuration) {
        val configureBlock = GsonConfigBlock
        val contentType = ContentType.Application.Json

        val converter = GsonConverter(
                run {
                    val builder = GsonBuilder()
                    configureBlock(builder)
                    val json = builder.create()
                    json
                }
        )

        config.register(contentType, converter)
    }
}
