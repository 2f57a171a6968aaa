/*
 * Wraps a list of ChatMessage, which must itself be serializable to compile.
 */
package com.eldenix.app.data.remote

import com.eldenix.app.domain.model.ChatMessage
import kotlinx.serialization.Serializable

@Serializable
data class ChatHistoryResponse(val messages: List<ChatMessage>)
