package com.eldenix.app.data.update

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One entry of the update feed (version.json); apk_url may be relative to the feed.
 */
@Serializable
data class UpdateInfo(
    @SerialName("version_code") val versionCode: Int,
    @SerialName("version_name") val versionName: String,
    @SerialName("apk_url") val apkUrl: String,
    @SerialName("release_notes") val releaseNotes: String? = null
)
