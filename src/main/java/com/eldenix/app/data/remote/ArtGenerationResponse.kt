/*
 * Serializable reply with a required status and an optional message that defaults to null when
 * missing.
 */
package com.eldenix.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ArtGenerationResponse(
    val status: String,
    val message: String? = null,
)
