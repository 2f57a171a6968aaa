package com.eldenix.app.ui.screens.device

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.eldenix.app.ui.components.ErrorRow

@Composable
fun DeviceScreen(viewModel: DeviceViewModel = hiltViewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val requiredPermissions = remember { viewModel.permissions.toTypedArray() }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results -> viewModel.onPermissionsResult(results.values.all { it }) }

    // Connects to the saved device once permissions, Bluetooth and a saved device are all there.
    LaunchedEffect(state.permissionsGranted, state.bluetoothEnabled, state.savedDeviceAddress, state.savedDeviceName) {
        if (!state.isConnected) viewModel.attemptAutoConnect()
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        state.error?.let { error ->
            item { ErrorRow(error, onDismiss = { viewModel.clearError() }, modifier = Modifier) }
        }
        if (!state.permissionsGranted) {
            item { PermissionsItem(permissionLauncher, requiredPermissions)(this) }
        } else if (!state.bluetoothEnabled) {
            item { BluetoothDisabledItem(viewModel)(this) }
        }
        if (state.savedDeviceName != null && !state.isConnected) {
            item { SavedDeviceItem(viewModel, uiState)(this) }
        }
        item { ScanSectionItem(uiState, viewModel, permissionLauncher, requiredPermissions)(this) }
        items(state.discoveredDevices, key = { it.id }) { device ->
            DeviceRow(
                device = device,
                selected = state.selectedDevice?.id == device.id,
                onClick = SelectDeviceAction(viewModel, device)
            )
        }
        if (state.selectedDevice != null) {
            item { ConnectionStatusItem(viewModel, uiState)(this) }
        }
        if (state.isConnected) {
            item { SensorReadingsCard(state.sensorData) }
        }
        item { SyncItem(viewModel, uiState)(this) }
        if (state.receivedSessions.isNotEmpty()) {
            item { Text("Received sessions") }
            items(state.receivedSessions) { file ->
                Text("${file.filename} (${file.content.length} bytes)", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
