/*
 * Holds one session's analysis decoded by kotlinx.serialization, mapping snake_case keys to
 * camelCase properties; every property has a default, so absent keys still decode.
 */
package com.eldenix.app.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent quality_score becomes 0, which looks the same as a real zero; absent text fields
 * become null.
 */
@Serializable
data class SessionAnalysis(
    val summary: String? = null,
    val interpretation: String? = null,
    val recommendations: String? = null,

    @SerialName("anomaly_report")
    val anomalyReport: String? = null,

    @SerialName("quality_score")
    val qualityScore: Int = 0,

    @SerialName("activity_level")
    val activityLevel: String? = null,

    @SerialName("analyzed_at")
    val analyzedAt: String? = null
)
