/*
 * Holds everything the chat screen renders; a fresh instance starts with isLoading true and no
 * messages.
 */
package com.eldenix.app.ui.screens.chat

import com.eldenix.app.domain.model.ChatMessage
import com.eldenix.app.domain.model.ChatPrompt

data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val prompts: List<ChatPrompt> = emptyList(),
    val isLoading: Boolean = true,
    val isSending: Boolean = false,
    val error: String? = null,
)
