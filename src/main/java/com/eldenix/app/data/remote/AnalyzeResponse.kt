/*
 * Serializable reply with a required status string and an optional message that is null when
 * absent.
 */
package com.eldenix.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AnalyzeResponse(
    val status: String,
    val message: String? = null,
)
