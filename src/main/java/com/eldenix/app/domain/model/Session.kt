/*
 * Holds one session record decoded with kotlinx.serialization, which maps snake_case keys to these
 * properties and leaves absent fields null or zero.
 */
package com.eldenix.app.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The key total_anomalies fills readingCount. A numeric key that is missing decodes as 0, so a
 * zero count looks the same as an absent one.
 */
@Serializable
data class Session(
    val id: String,
    val name: String? = null,
    @SerialName("started_at") val startTime: String? = null,
    @SerialName("ended_at") val endTime: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int = 0,
    @SerialName("total_words") val wordCount: Int = 0,
    @SerialName("total_anomalies") val readingCount: Int = 0,
    val analysis: String? = null,
    @SerialName("analysis_json") val analysisJson: String? = null,
    @SerialName("analysis_status") val analysisStatus: String? = null,
    @SerialName("activity_level") val activityLevel: String? = null,
    @SerialName("quality_score") val qualityScore: Int = 0,
    val context: SessionContext? = null,
    val words: List<Word>? = null,
    val stats: SessionStats? = null
) {
    // Helper to check if session has been analyzed
    val isAnalyzed: Boolean get() = !analysis.isNullOrEmpty()

    /**
     * Same as isAnalyzed: true only for non-empty analysis text, ignoring analysisJson and
     * analysisStatus.
     */
    val hasAnalysis: Boolean get() = isAnalyzed
}
