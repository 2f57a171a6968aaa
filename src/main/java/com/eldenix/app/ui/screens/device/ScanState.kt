/*
 * Names the four scan phases; DeviceUiState starts scanState at Idle.
 */
package com.eldenix.app.ui.screens.device

enum class ScanState {
    Idle,
    Scanning,
    Completed,
    Error
}
