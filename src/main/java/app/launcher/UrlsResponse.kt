/*
 * Holds a decoded list of common URL strings; the list itself may be null.
 */
package app.launcher

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("bet.twa.UrlsResponse")
data class UrlsResponse(
    val common: List<String>?,
)
