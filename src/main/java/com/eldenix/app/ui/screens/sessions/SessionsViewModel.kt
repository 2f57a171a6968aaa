/*
 * Holds the sessions screen state in one StateFlow. It loads sessions from the repository into
 * allSessions and, after every change to data, search, filters or sort, recomputes the visible
 * sessions list through filtered(). A new load cancels the previous job, so loads never overlap.
 * Deletions change the local list only after the repository succeeds.
 */
package com.eldenix.app.ui.screens.sessions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eldenix.app.domain.model.Session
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
class SessionsViewModel @Inject constructor(
    private val sessionRepository: SessionRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(SessionsUiState())
    val uiState: StateFlow<SessionsUiState> = _uiState.asStateFlow()

    /**
     * Only one load runs at a time, because the previous job is cancelled before a new one starts.
     */
    private var loadJob: Job? = null

    init {
        loadSessions()
    }

    fun loadSessions() = load(refreshing = false)

    fun refresh() = load(refreshing = true)

    /**
     * A failure leaves allSessions as it was, so loaded sessions stay visible with the error row.
     * The screen's full-page error appears only when allSessions is empty.
     */
    private fun load(refreshing: Boolean) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // A plain load shows the full-screen spinner, while a refresh shows only the bar. Any
            // earlier error is cleared.
            _uiState.update { it.copy(isLoading = !refreshing, isRefreshing = refreshing, error = null) }
            // The cached list may arrive first, then the server's replaces it.
            sessionRepository.getSessions().collect { result ->
                result
                    .onSuccess { sessions ->
                        _uiState.update { it.copy(allSessions = sessions, isLoading = false, error = null).filtered() }
                    }
                    .onFailure { error ->
                        _uiState.update { it.copy(isLoading = false, error = error.message ?: "Failed to load sessions") }
                    }
            }
            // Runs once the flow completes and clears both flags. If a newer load cancels this
            // job, this line is skipped, but the newer job sets the flags itself.
            _uiState.update { it.copy(isLoading = false, isRefreshing = false) }
        }
    }

    fun setSearchQuery(query: String) = _uiState.update { it.copy(searchQuery = query).filtered() }

    fun setAnalysisFilter(filter: AnalysisFilter) = _uiState.update { it.copy(analysisFilter = filter).filtered() }

    fun setActivityFilter(filter: ActivityFilter) = _uiState.update { it.copy(activityFilter = filter).filtered() }

    fun setSortOrder(order: SortOrder) = _uiState.update { it.copy(sortOrder = order).filtered() }

    fun toggleFilters() = _uiState.update { it.copy(showFilters = !it.showFilters) }

    /**
     * Resets only the panel's three choices to the defaults that hasActiveFilters checks against.
     * searchQuery and showFilters are kept.
     */
    fun clearFilters() = _uiState.update {
        it.copy(
            analysisFilter = AnalysisFilter.ALL,
            activityFilter = ActivityFilter.ALL,
            sortOrder = SortOrder.NEWEST
        ).filtered()
    }

    /**
     * This job is not tied to loadJob, so starting a load does not cancel a delete in progress.
     */
    fun deleteSession(sessionId: String) {
        viewModelScope.launch {
            sessionRepository.deleteSession(sessionId)
                .onSuccess {
                    _uiState.update { state ->
                        state.copy(allSessions = state.allSessions.filterNot { it.id == sessionId }).filtered()
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(error = error.message ?: "Failed to delete session") }
                }
        }
    }

    fun clearError() = _uiState.update { it.copy(error = null) }
}

/**
 * True while the panel's choices differ from their defaults, which is when Clear Filters shows.
 */
internal val SessionsUiState.hasActiveFilters: Boolean
    get() = analysisFilter != AnalysisFilter.ALL || activityFilter != ActivityFilter.ALL ||
        sortOrder != SortOrder.NEWEST

/**
 * Recomputes the shown list from all sessions: search on name or id, the two filters, then the
 * sort.
 */
internal fun SessionsUiState.filtered(): SessionsUiState {
    // Surrounding spaces are ignored, and a blank query keeps every session. A null name is
    // matched as empty text, so such a session can still match on its id.
    val query = searchQuery.trim()
    // The activity filter matches when the session's level equals the enum's name ignoring case,
    // so "high" matches HIGH.
    val shown = allSessions
        .filter { query.isEmpty() || (it.name ?: "").contains(query, ignoreCase = true) || it.id.contains(query, ignoreCase = true) }
        .filter {
            when (analysisFilter) {
                AnalysisFilter.ALL -> true
                AnalysisFilter.ANALYZED -> it.isAnalyzed
                AnalysisFilter.NOT_ANALYZED -> !it.isAnalyzed
            }
        }
        .filter { activityFilter == ActivityFilter.ALL || it.activityLevel.equals(activityFilter.name, ignoreCase = true) }
    val sorted: List<Session> = when (sortOrder) {
        // startTime strings are compared as text, and a null counts as empty. Undated sessions
        // therefore sort last here and first under OLDEST.
        SortOrder.NEWEST -> shown.sortedByDescending { it.startTime ?: "" }
        SortOrder.OLDEST -> shown.sortedBy { it.startTime ?: "" }
        SortOrder.MOST_WORDS -> shown.sortedByDescending { it.wordCount }
        SortOrder.MOST_ANOMALIES -> shown.sortedByDescending { it.readingCount }
    }
    return copy(sessions = sorted)
}
