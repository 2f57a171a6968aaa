/*
 * Lists the analysis filter choices: ALL, ANALYZED or NOT_ANALYZED.
 */
package com.eldenix.app.ui.screens.sessions

enum class AnalysisFilter { ALL, ANALYZED, NOT_ANALYZED }
