package app.launcher

import kotlinx.serialization.json.JsonBuilder

object JsonConfigurator : (JsonBuilder) -> Unit {
    override fun invoke(json: JsonBuilder) {
        // Only ignoreUnknownKeys changes; every other setting keeps the Json defaults.
        json.ignoreUnknownKeys = true
    }
}
