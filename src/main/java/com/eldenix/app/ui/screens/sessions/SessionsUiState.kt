/*
 * Holds the sessions screen state as one immutable value. It keeps allSessions and sessions as two
 * separate lists. isLoading starts true, and the filters default to ALL, NEWEST and an empty
 * query, with the filter panel hidden.
 */
package com.eldenix.app.ui.screens.sessions

import com.eldenix.app.domain.model.Session

data class SessionsUiState(
    val allSessions: List<Session> = emptyList(),
    val sessions: List<Session> = emptyList(),
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val error: String? = null,

    // Filters
    val searchQuery: String = "",
    val analysisFilter: AnalysisFilter = AnalysisFilter.ALL,
    val activityFilter: ActivityFilter = ActivityFilter.ALL,
    val sortOrder: SortOrder = SortOrder.NEWEST,
    val showFilters: Boolean = false
)
