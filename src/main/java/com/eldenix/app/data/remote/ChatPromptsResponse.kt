/*
 * Serializable wrapper holding a list of ChatPrompt values under the key prompts.
 */
package com.eldenix.app.data.remote

import com.eldenix.app.domain.model.ChatPrompt
import kotlinx.serialization.Serializable

@Serializable
data class ChatPromptsResponse(
    val prompts: List<ChatPrompt>
)
