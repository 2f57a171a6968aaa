/*
 * Names four connection states; SettingsUiState starts at Unknown.
 */
package com.eldenix.app.ui.screens.settings

enum class ConnectionStatus {
    Unknown,
    Testing,
    Connected,
    Failed
}
