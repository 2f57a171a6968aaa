/*
 * Serializable chat request pairing a message with an optional quick_prompt that defaults to null.
 */
package com.eldenix.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ChatRequest(
    val message: String,
    val quick_prompt: String? = null
)
