/*
 * Holds one immutable snapshot of the device screen's scan, connection, sync and sensor state;
 * because it is a data class, changing a field means building a new instance with copy().
 */
package com.eldenix.app.ui.screens.device

import com.eldenix.app.data.ble.SensorData
import com.eldenix.app.data.ble.SessionFile

/**
 * The defaults describe a fresh start: scan and sync are idle, nothing is found or connected,
 * permissions and Bluetooth are false, and auto-connect is on.
 */
data class DeviceUiState(
    val scanState: ScanState = ScanState.Idle,
    val discoveredDevices: List<DiscoveredDevice> = emptyList(),
    val selectedDevice: DiscoveredDevice? = null,
    val isConnected: Boolean = false,
    val syncState: SyncState = SyncState.Idle,
    val lastSyncTime: String? = null,
    val syncProgress: Float = 0f,
    val syncStatus: String? = null,
    val pendingFiles: Int = 0,
    val receivedSessions: List<SessionFile> = emptyList(),
    val error: String? = null,
    val permissionsGranted: Boolean = false,
    val bluetoothEnabled: Boolean = false,
    val sensorData: SensorData? = null,
    val savedDeviceAddress: String? = null,
    val savedDeviceName: String? = null,
    val autoConnectEnabled: Boolean = true,
    val isAutoConnecting: Boolean = false
)
