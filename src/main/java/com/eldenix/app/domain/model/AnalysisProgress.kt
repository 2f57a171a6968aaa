/*
 * Holds one serializable progress update for a session analysis, with the JSON key session_id
 * mapped to sessionId.
 */
package com.eldenix.app.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only sessionId and status are required; when decoding, absent fields fall back to null, or to 0
 * for progress.
 */
@Serializable
data class AnalysisProgress(
    @SerialName("session_id") val sessionId: String,
    val status: String,
    val step: String? = null,
    val details: String? = null,
    val progress: Int = 0,
    val data: Map<String, String>? = null,
    val result: SessionAnalysis? = null,
    val error: String? = null
)
