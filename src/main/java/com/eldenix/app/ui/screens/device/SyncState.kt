/*
 * Names the four sync phases; DeviceUiState starts syncState at Idle.
 */
package com.eldenix.app.ui.screens.device

enum class SyncState {
    Idle,
    Syncing,
    Completed,
    Error
}
