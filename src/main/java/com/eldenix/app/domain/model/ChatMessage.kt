package com.eldenix.app.domain.model

import kotlinx.serialization.Serializable

/**
 * Domain representation of a single chat message.
 */
@Serializable
data class ChatMessage(
    val role: String,
    val content: String,
    val timestamp: String? = null
)
