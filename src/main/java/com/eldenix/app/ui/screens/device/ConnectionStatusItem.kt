/*
 * Shows the connection status card in a lazy list item. It reads the connection flag and the
 * selected device from the shared UI state, and passes connect and disconnect actions that call
 * the view model.
 */
package com.eldenix.app.ui.screens.device

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

// Connection status card
internal class ConnectionStatusItem(
    private val viewModel: DeviceViewModel,
    private val uiState: State<DeviceUiState>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading uiState.value during composition subscribes this item, so any state change
        // recomposes the card.
        val isConnected = uiState.value.isConnected
        val selectedDevice = uiState.value.selectedDevice
        val onConnect: () -> Unit = remember(viewModel) { { viewModel.connectToDevice() } }
        val onDisconnect: () -> Unit = remember(viewModel) { { viewModel.disconnectDevice() } }
        ConnectionStatusCard(
            isConnected = isConnected,
            selectedDevice = selectedDevice,
            onConnect = onConnect,
            onDisconnect = onDisconnect
        )
    }
}
