package com.eldenix.app.ui.screens.detail

/** Tab selection for the session detail screen */
enum class DetailTab {
    /**
     * WORDS is the tab SessionDetailUiState selects before any user choice.
     */
    WORDS, STATS, ANALYSIS, CONTEXT
}
