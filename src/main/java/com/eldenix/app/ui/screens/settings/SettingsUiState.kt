/*
 * Holds the settings screen state as one immutable value. The saved serverUrl is kept apart from
 * editedServerUrl. Connection status starts Unknown and update state starts Idle.
 */
package com.eldenix.app.ui.screens.settings

import com.eldenix.app.BuildConfig
import com.eldenix.app.data.update.UpdateInfo
import com.eldenix.app.data.update.UpdateState

/**
 * currentVersion defaults to BuildConfig.VERSION_NAME, and availableUpdate stays null until it is
 * set.
 */
data class SettingsUiState(
    val serverUrl: String = "",
    val editedServerUrl: String = "",
    val theme: String = "dark",
    val notificationsEnabled: Boolean = true,
    val connectionStatus: ConnectionStatus = ConnectionStatus.Unknown,
    val isTesting: Boolean = false,
    val hasUnsavedChanges: Boolean = false,
    // App update state
    val updateState: UpdateState = UpdateState.Idle,
    val currentVersion: String = BuildConfig.VERSION_NAME,
    val availableUpdate: UpdateInfo? = null
)
