/*
 * JSON decoding settings: payload keys with no matching property are skipped instead of failing.
 */
package app.launcher

import kotlinx.serialization.json.JsonBuilder

internal object JsonConfig {
    val INSTANCE: JsonBuilder.() -> Unit = {
        ignoreUnknownKeys = true
    }
}
