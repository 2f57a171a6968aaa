/*
 * Holds one immutable snapshot of the session detail screen: the loaded session, selected tab,
 * context form text with save flags, and analysis progress.
 */
package com.eldenix.app.ui.screens.detail

import com.eldenix.app.domain.model.Session

/**
 * Defaults describe the first load: no session yet, loading true, the WORDS tab, and empty context
 * fields.
 */
data class SessionDetailUiState(
    val session: Session? = null,
    val selectedTab: DetailTab = DetailTab.WORDS,
    val isLoading: Boolean = true,
    val error: String? = null,
    // Context form fields
    val contextLocation: String = "",
    val contextIntent: String = "",
    val contextInvestigators: String = "",
    val contextNotes: String = "",
    val isSavingContext: Boolean = false,
    val contextSaved: Boolean = false,
    // Analysis state
    val isAnalyzing: Boolean = false,
    val analysisProgress: Int = 0,
    val analysisStep: String? = null,
    val analysisError: String? = null,
)
