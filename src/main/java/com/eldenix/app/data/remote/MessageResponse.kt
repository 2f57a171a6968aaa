/*
 * Serializable status and message pair, with both fields null when missing.
 */
package com.eldenix.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponse(
    val status: String? = null,
    val message: String? = null,
)
