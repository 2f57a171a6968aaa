package com.eldenix.app.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Domain Model: Art Mode Job Status
 *
 * Represents the state of an art generation job.
 */
@Serializable
data class ArtStatus(
    val status: String,
    
    @SerialName("image_count")
    val imagesGenerated: Int = 0,

    @SerialName("current_iteration")
    val totalImages: Int = 0,

    val images: List<String> = emptyList(),
    val error: String? = null,
    val active: Boolean = false,
    val prompt: String? = null
)
