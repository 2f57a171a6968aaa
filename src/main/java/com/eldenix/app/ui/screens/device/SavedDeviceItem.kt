/*
 * Shows the saved-device card in a lazy list item. It fills the card from the saved name, the
 * address and the auto-connect flag in the UI state, and wires the connect and forget actions to
 * the view model.
 */
package com.eldenix.app.ui.screens.device

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

// Saved device card
internal class SavedDeviceItem(
    private val viewModel: DeviceViewModel,
    private val uiState: State<DeviceUiState>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // A saved name must be present; a null throws NullPointerException, so this item should
        // only be composed when one exists.
        val savedName = uiState.value.savedDeviceName!!
        // A missing address becomes an empty string rather than failing.
        val savedAddress = uiState.value.savedDeviceAddress ?: ""
        val isAutoConnecting = uiState.value.isAutoConnecting
        val onConnectSaved: () -> Unit = remember(viewModel) { { viewModel.connectToSavedDevice() } }
        val onForgetDevice: () -> Unit = remember(viewModel) { { viewModel.forgetSavedDevice() } }
        SavedDeviceCard(
            savedDeviceName = savedName,
            savedDeviceAddress = savedAddress,
            isAutoConnecting = isAutoConnecting,
            onConnectSaved = onConnectSaved,
            onForgetDevice = onForgetDevice
        )
    }
}
