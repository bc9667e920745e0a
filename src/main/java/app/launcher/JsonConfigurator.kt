package app.launcher

import kotlinx.serialization.json.JsonBuilder

object JsonConfigurator : (JsonBuilder) -> Unit {
    override fun invoke(json: JsonBuilder) {
        // Only flag c changes; every other setting keeps the Json defaults.
        json.c = true
    }
}
