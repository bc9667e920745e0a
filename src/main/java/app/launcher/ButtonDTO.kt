/*
 * Serializable button data: optional text, URL and screen target, plus a required uniqueKey.
 */
package app.launcher

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("bet.twa.ButtonDTO")
data class ButtonDTO(
    val text: String?,
    val url: String?,
    val uniqueKey: String,
    val open_screen: String?,
    val screen_object_id: String?,
) {
    companion object
}
