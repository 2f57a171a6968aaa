/*
 * Serializable request body carrying a count, which defaults to 4 when not given.
 */
package com.eldenix.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ArtGenerationRequest(val count: Int = 4)
