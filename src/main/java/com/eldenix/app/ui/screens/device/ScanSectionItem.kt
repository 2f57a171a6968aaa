/*
 * Shows the scan section in a lazy list item, passing the scan state, the permission and Bluetooth
 * flags from the UI state, and start and stop actions. Start either begins a scan through the view
 * model or, without permissions, launches the permission request instead.
 */
package com.eldenix.app.ui.screens.device

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

// Scan section
internal class ScanSectionItem(
    private val uiState: State<DeviceUiState>,
    private val viewModel: DeviceViewModel,
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val requiredPermissions: Array<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val scanState = uiState.value.scanState
        val permissionsGranted = uiState.value.permissionsGranted
        val bluetoothEnabled = uiState.value.bluetoothEnabled
        // Scans when permissions are granted, otherwise asks for them
        val onStartScan: () -> Unit = remember(uiState, viewModel, permissionLauncher, requiredPermissions) {
            {
                // Reads the state at click time, not the permissionsGranted value captured above.
                // This way the remembered lambda still sees a grant that arrived after the lambda
                // was created.
                if (uiState.value.permissionsGranted) {
                    viewModel.startScan()
                } else {
                    permissionLauncher.launch(requiredPermissions)
                }
            }
        }
        val onStopScan: () -> Unit = remember(viewModel) { { viewModel.stopScan() } }
        ScanSection(
            scanState = scanState,
            permissionsGranted = permissionsGranted,
            bluetoothEnabled = bluetoothEnabled,
            onStartScan = onStartScan,
            onStopScan = onStopScan
        )
    }
}
