/*
 * Carries remote version data that kotlinx serialization decodes from JSON; it is also
 * java.io.Serializable, so it can go where that interface is required.
 */
package app.launcher

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name fixes the descriptor name apart from the Kotlin package.
 */
@Serializable
@SerialName("bet.twa.RemoteVersionInfoDTO")
data class RemoteVersionInfoDTO(
    @SerialName("version")
    val version: Int,
    @SerialName("url")
    val url: String?,
    @SerialName("url_type")
    val urlType: String?,
    @SerialName("release_percent")
    val releasePercent: Float?,
    @SerialName("releaseNotes")
    val releaseNotes: List<String>?,
    @SerialName("update_status")
    val updateStatus: String?,
    @SerialName("unsupported_versions")
    val unsupportedVersions: List<Int>?,
) : java.io.Serializable {
    /**
     * True only for the exact lowercase string "optional"; a null or any other status gives false.
     */
    fun isOptional(): Boolean =
        updateStatus == "optional"

    // Reports the serial names rather than the property names.
    override fun toString(): String =
        "RemoteVersionInfoDTO(version=$version, url=$url, url_type=$urlType, release_percent=$releasePercent, " +
            "releaseNotes=$releaseNotes, update_status=$updateStatus, unsupported_versions=$unsupportedVersions)"
}
