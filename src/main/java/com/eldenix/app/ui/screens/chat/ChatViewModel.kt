/*
 * Drives one session's chat screen. It loads history and quick prompts on creation and publishes
 * each change as a new ChatUiState copy. Sending shows the user's message at once, then appends
 * the reply or sets an error. All coroutines run in viewModelScope.
 */
package com.eldenix.app.ui.screens.chat

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eldenix.app.domain.model.ChatMessage
import com.eldenix.app.domain.model.ChatPrompt
import com.eldenix.app.domain.repository.SessionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ChatViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val sessionRepository: SessionRepository,
) : ViewModel() {

    /**
     * Throws IllegalStateException at construction if navigation supplied no sessionId, so later
     * calls can rely on it.
     */
    private val sessionId: String = checkNotNull(savedStateHandle["sessionId"])

    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    init {
        loadChatData()
    }

    private fun loadChatData() {
        viewModelScope.launch {
            // Clears an old error so a refresh starts clean; first launch is already loading by
            // default.
            _uiState.update { it.copy(isLoading = true, error = null) }

            // Fetched one after the other; both results are applied before loading ends.
            val historyResult = sessionRepository.getChatHistory(sessionId)
            val promptsResult = sessionRepository.getChatPrompts(sessionId)

            historyResult.fold(
                onSuccess = { messages ->
                    _uiState.update { it.copy(messages = messages) }
                },
                onFailure = { error ->
                    _uiState.update { it.copy(error = error.message ?: "Failed to load chat history") }
                },
            )

            // A prompts failure is dropped silently, keeping the previous list (empty on first
            // load).
            promptsResult.fold(
                onSuccess = { prompts ->
                    _uiState.update { it.copy(prompts = prompts) }
                },
                onFailure = { /* ignore error */ },
            )

            // Runs after both outcomes, so loading stops even when history failed.
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    fun sendMessage(message: String) {
        // Ignores input like "   " and any send while a reply is pending.
        if (message.isBlank() || _uiState.value.isSending) return

        viewModelScope.launch {
            // Shown before the request returns; if sending fails it stays listed beside the error.
            val userMessage = ChatMessage("user", message.trim(), null)
            _uiState.update {
                it.copy(
                    messages = it.messages + userMessage,
                    isSending = true,
                    error = null,
                )
            }

            // The same trimmed text is sent, so "  hi " goes out as "hi".
            sessionRepository.sendChatMessage(sessionId, message.trim()).fold(
                onSuccess = { reply ->
                    val assistantMessage = ChatMessage("assistant", reply, null)
                    _uiState.update {
                        it.copy(
                            messages = it.messages + assistantMessage,
                            isSending = false,
                        )
                    }
                },
                onFailure = { error ->
                    _uiState.update {
                        it.copy(
                            isSending = false,
                            error = error.message ?: "Failed to send message",
                        )
                    }
                },
            )
        }
    }

    fun sendQuickPrompt(prompt: ChatPrompt) {
        sendMessage(prompt.prompt)
    }

    fun clearHistory() {
        viewModelScope.launch {
            // Local messages are emptied only after the repository confirms; on failure they
            // remain.
            sessionRepository.clearChatHistory(sessionId).fold(
                onSuccess = {
                    _uiState.update { it.copy(messages = emptyList()) }
                },
                onFailure = { error ->
                    _uiState.update { it.copy(error = error.message ?: "Failed to clear history") }
                },
            )
        }
    }

    fun dismissError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * A successful reload replaces the whole message list, including optimistic user messages.
     */
    fun refresh() {
        loadChatData()
    }
}
