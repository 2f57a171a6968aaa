/*
 * Shows the sync section in a lazy list item. It passes the sync state, progress, status message
 * and last sync time from the UI state, with a sync action that calls the view model's session
 * sync.
 */
package com.eldenix.app.ui.screens.device

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

// Sync section
internal class SyncItem(
    private val viewModel: DeviceViewModel,
    private val uiState: State<DeviceUiState>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val syncState = uiState.value.syncState
        val syncProgress = uiState.value.syncProgress
        // The state's syncStatus field feeds the card's syncMessage parameter.
        val syncMessage = uiState.value.syncStatus
        val lastSyncTime = uiState.value.lastSyncTime
        val onSync: () -> Unit = remember(viewModel) { { viewModel.syncSessions() } }
        SyncSection(
            syncState = syncState,
            syncProgress = syncProgress,
            syncMessage = syncMessage,
            lastSyncTime = lastSyncTime,
            onSync = onSync
        )
    }
}
