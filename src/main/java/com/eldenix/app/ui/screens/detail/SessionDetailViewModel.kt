/*
 * Loads one session by the id from navigation saved state and exposes it, its editable context
 * fields and its analysis progress as a single StateFlow of SessionDetailUiState. Edits and
 * analysis requests go back through SessionRepository. Every change is made with
 * MutableStateFlow.update on a copy of the current state. Polling for analysis progress starts
 * when a loaded session reports "analyzing" or when a trigger succeeds. Each start cancels the
 * previous polling job, and a terminal status or onCleared ends it.
 */
package com.eldenix.app.ui.screens.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eldenix.app.domain.model.SessionContext
import com.eldenix.app.domain.repository.SessionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SessionDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val sessionRepository: SessionRepository
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException when the "sessionId" argument is absent, so the
     * ViewModel cannot be built without it.
     */
    private val sessionId: String = checkNotNull(savedStateHandle["sessionId"])

    private val _uiState = MutableStateFlow(SessionDetailUiState())
    val uiState: StateFlow<SessionDetailUiState> = _uiState.asStateFlow()

    /**
     * Holds the running polling job so that a new start, a terminal status or onCleared can cancel
     * it; it is null until polling first starts.
     */
    private var analysisPollingJob: Job? = null

    init {
        loadSession()
    }

    fun loadSession() {
        viewModelScope.launch {
            // Clearing error here hides the previous failure message while a retry is loading.
            _uiState.update { it.copy(isLoading = true, error = null) }

            sessionRepository.getSession(sessionId)
                .onSuccess { session ->
                    _uiState.update {
                        // A null context or null field becomes an empty string so the text fields
                        // always hold a value; saveContext turns blank fields back into null.
                        it.copy(
                            session = session,
                            isLoading = false,
                            error = null,
                            contextLocation = session.context?.location ?: "",
                            contextIntent = session.context?.intent ?: "",
                            contextInvestigators = session.context?.investigators ?: "",
                            contextNotes = session.context?.notes ?: ""
                        )
                    }

                    // If analysis is in progress, start polling
                    if (session.analysisStatus == "analyzing") {
                        // Resumes progress tracking for an analysis already running when the
                        // session loads, not only for one started by triggerAnalysis.
                        startAnalysisPolling()
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = error.message ?: "Failed to load session"
                        )
                    }
                }
        }
    }

    fun selectTab(tab: DetailTab) {
        _uiState.update { it.copy(selectedTab = tab) }
    }

    // ──────────────────────────────────────────────
    // Context editing
    // ──────────────────────────────────────────────

    fun updateContextLocation(value: String) {
        // Any edit resets contextSaved, so the saved flag reflects only the latest unchanged save.
        _uiState.update { it.copy(contextLocation = value, contextSaved = false) }
    }

    fun updateContextIntent(value: String) {
        _uiState.update { it.copy(contextIntent = value, contextSaved = false) }
    }

    fun updateContextInvestigators(value: String) {
        _uiState.update { it.copy(contextInvestigators = value, contextSaved = false) }
    }

    fun updateContextNotes(value: String) {
        _uiState.update { it.copy(contextNotes = value, contextSaved = false) }
    }

    fun saveContext() {
        // The fields are read before launching, so edits typed while the save is in flight are not
        // part of this request.
        val state = _uiState.value
        val context = SessionContext(
            location = state.contextLocation.takeIf { it.isNotBlank() },
            intent = state.contextIntent.takeIf { it.isNotBlank() },
            investigators = state.contextInvestigators.takeIf { it.isNotBlank() },
            notes = state.contextNotes.takeIf { it.isNotBlank() }
        )

        viewModelScope.launch {
            _uiState.update { it.copy(isSavingContext = true, contextSaved = false) }

            sessionRepository.updateContext(sessionId, context)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            isSavingContext = false,
                            contextSaved = true,
                            session = it.session?.copy(context = context)
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // A save failure is reported through the general error field, not
                        // analysisError.
                        it.copy(
                            isSavingContext = false,
                            error = error.message ?: "Failed to save context"
                        )
                    }
                }
        }
    }

    // ──────────────────────────────────────────────
    // Analysis
    // ──────────────────────────────────────────────

    fun triggerAnalysis() {
        viewModelScope.launch {
            // The state is reset before the request, so an earlier analysisError disappears and
            // progress shows 0.
            _uiState.update {
                it.copy(
                    isAnalyzing = true,
                    analysisProgress = 0,
                    analysisStep = "Starting analysis...",
                    analysisError = null
                )
            }

            sessionRepository.triggerAnalysis(sessionId)
                .onSuccess {
                    startAnalysisPolling()
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isAnalyzing = false,
                            analysisError = error.message ?: "Failed to start analysis"
                        )
                    }
                }
        }
    }

    private fun startAnalysisPolling() {
        analysisPollingJob?.cancel()
        analysisPollingJob = viewModelScope.launch {
            // Each emitted progress value is mapped onto the state, and each outcome accepts two
            // status spellings.
            sessionRepository.getAnalysisProgress(sessionId).collect { progress ->
                when (progress.status) {
                    "analyzing",
                    "in_progress" -> {
                        _uiState.update {
                            it.copy(
                                isAnalyzing = true,
                                analysisProgress = progress.progress,
                                analysisStep = progress.step ?: progress.details
                            )
                        }
                    }
                    "completed",
                    "complete" -> {
                        // loadSession launches its own coroutine, so the reload runs alongside
                        // this update, and it restarts polling if the reloaded status is still
                        // "analyzing".
                        loadSession() // Refresh session data
                        _uiState.update {
                            it.copy(
                                isAnalyzing = false,
                                analysisProgress = 100,
                                analysisStep = null
                            )
                        }
                        // Cancelling the job from inside its own collect stops the collection at
                        // the next suspension point.
                        analysisPollingJob?.cancel()
                    }
                    "failed",
                    "error" -> {
                        _uiState.update {
                            it.copy(
                                isAnalyzing = false,
                                analysisError = progress.error ?: "Analysis failed"
                            )
                        }
                        analysisPollingJob?.cancel()
                    }
                    else -> {
                        // Other statuses: keep polling
                    }
                }
            }
        }
    }

    /**
     * Both error fields are cleared together, whichever one is showing.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null, analysisError = null) }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops any polling collection when the ViewModel is cleared.
        analysisPollingJob?.cancel()
    }
}
