/*
 * Connects the BLE manager to a device screen through one DeviceUiState flow that the screen
 * observes. Coroutines started in init feed the manager's saved-device, connection, sensor,
 * sync-progress and received-session flows into that state, each through its own collector. Screen
 * actions such as scan, connect, sync and forget check the permission and connection flags in that
 * state before calling the manager. Whether a device counts as connected comes only from the
 * manager's later emissions, not from the actions. The view model keeps a scan job and a delayed
 * sync-reset job so that later calls can cancel them.
 */
package com.eldenix.app.ui.screens.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eldenix.app.data.ble.BleConnectionState
import com.eldenix.app.data.ble.BleDevice
import com.eldenix.app.data.ble.BleManager
import com.eldenix.app.data.ble.SyncProgress
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The context is the application context, so the view model holds no activity.
 */
@HiltViewModel
class DeviceViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val bleManager: BleManager
) : ViewModel() {

    /**
     * Every change goes through update { copy }, which replaces the whole snapshot atomically, so
     * the many collectors cannot overwrite each other's fields.
     */
    private val _uiState: MutableStateFlow<DeviceUiState> = MutableStateFlow(DeviceUiState())
    val uiState: StateFlow<DeviceUiState> = _uiState.asStateFlow()

    /**
     * Holds the running scan so that startScan, stopScan and onCleared can cancel it.
     */
    private var scanJob: Job? = null
    /**
     * Holds the 3-second reset launched after SyncProgress.Complete, so that syncSessions can
     * cancel it before it wipes a newer sync's progress.
     */
    private var syncResetJob: Job? = null

    /**
     * On API 31 (S) and up, the two runtime Bluetooth permissions are needed as well as fine
     * location; older versions need only fine location. The list is public, so callers can request
     * this same set.
     */
    val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        listOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    } else {
        listOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Both checks run synchronously before any collector starts, so the first uiState value
     * already carries the permission and Bluetooth flags. The saved-device fields fill in only
     * once the manager's flows emit.
     */
    init {
        checkPermissions()
        checkBluetoothState()
        // Collect saved device info
        viewModelScope.launch {
            bleManager.savedDeviceAddress.collect { address ->
                _uiState.update { it.copy(savedDeviceAddress = address) }
            }
        }
        viewModelScope.launch {
            bleManager.savedDeviceName.collect { name ->
                _uiState.update { it.copy(savedDeviceName = name) }
            }
        }
        viewModelScope.launch {
            bleManager.autoConnectEnabled.collect { enabled ->
                _uiState.update { it.copy(autoConnectEnabled = enabled) }
            }
        }

        // Collect BLE connection state
        viewModelScope.launch {
            // Maps each connection state onto the UI flags. The sync spinner (SyncState.Syncing)
            // doubles as the connection spinner.
            bleManager.connectionState.collect { state ->
                when (state) {
                    is BleConnectionState.Connected -> {
                        // Save this device for future auto-connect
                        bleManager.saveConnectedDevice()
                        // The Connecting branch set Syncing with a "Connecting..." status, so
                        // Connected puts both back to Idle and null. selectedDevice is updated
                        // only if one is set.
                        _uiState.update {
                            it.copy(
                                isAutoConnecting = false,
                                isConnected = true,
                                selectedDevice = it.selectedDevice?.copy(isConnected = true),
                                syncState = SyncState.Idle,
                                syncStatus = null
                            )
                        }
                    }
                    is BleConnectionState.Disconnected -> {
                        _uiState.update {
                            it.copy(
                                isAutoConnecting = false,
                                isConnected = false,
                                selectedDevice = it.selectedDevice?.copy(isConnected = false),
                                // A connection attempt or sync that a disconnect cuts off stops
                                // its spinner.
                                syncState = if (it.syncState == SyncState.Syncing) SyncState.Idle else it.syncState,
                                syncStatus = if (it.syncState == SyncState.Syncing) null else it.syncStatus
                            )
                        }
                    }
                    is BleConnectionState.Connecting -> {
                        // Only the spinner and status change here; isConnected keeps its previous
                        // value until Connected or Disconnected arrives.
                        _uiState.update { it.copy(syncState = SyncState.Syncing, syncStatus = "Connecting...") }
                    }
                    is BleConnectionState.Error -> {
                        // selectedDevice and syncStatus are left as they were. The error text
                        // stays until an action that clears error, such as startScan,
                        // selectDevice, syncSessions or clearError.
                        _uiState.update {
                            it.copy(
                                isAutoConnecting = false,
                                isConnected = false,
                                error = state.message,
                                syncState = SyncState.Error
                            )
                        }
                    }
                }
            }
        }

        // Collect sensor data
        viewModelScope.launch {
            bleManager.sensorData.collect { data ->
                _uiState.update { it.copy(sensorData = data) }
            }
        }

        // Collect sync progress
        viewModelScope.launch {
            // Turns the manager's sync phases into a 0..1 progress value and a status line.
            bleManager.syncProgress.collect { progress ->
                when (progress) {
                    is SyncProgress.Idle -> {
                        // Nothing to update while idle
                    }
                    is SyncProgress.Starting -> {
                        _uiState.update {
                            it.copy(
                                syncState = SyncState.Syncing,
                                syncProgress = 0f,
                                syncStatus = "Found ${progress.totalFiles} session(s)...",
                                pendingFiles = 0
                            )
                        }
                    }
                    is SyncProgress.ReceivingFile -> {
                        // Completed files give the base fraction, and the current file's chunks
                        // add a share of one file's slot. Example: totalFiles=4, fileIndex=1,
                        // chunkIndex=5, totalChunks=10 gives 0.25 + 0.5/4 = 0.375, and the status
                        // reads "Receiving file 2/4...".
                        val fileProgress = if (progress.totalFiles > 0) {
                            progress.fileIndex.toFloat() / progress.totalFiles
                        } else 0f
                        val chunkProgress = if (progress.totalChunks > 0) {
                            (progress.chunkIndex.toFloat() / progress.totalChunks) / progress.totalFiles
                        } else 0f
                        _uiState.update {
                            it.copy(
                                syncState = SyncState.Syncing,
                                syncProgress = fileProgress + chunkProgress,
                                syncStatus = "Receiving file ${progress.fileIndex + 1}/${progress.totalFiles}..."
                            )
                        }
                    }
                    is SyncProgress.FileComplete -> {
                        // Jumps to the end of the finished file's slot. Example: fileIndex=1,
                        // totalFiles=4 gives 2/4 = 0.5 and "File 2/4 complete".
                        _uiState.update {
                            it.copy(
                                syncProgress = (progress.fileIndex + 1).toFloat() / progress.totalFiles,
                                syncStatus = "File ${progress.fileIndex + 1}/${progress.totalFiles} complete"
                            )
                        }
                    }
                    is SyncProgress.Complete -> {
                        // The time shown is the phone's clock when Complete arrives, formatted in
                        // the default locale.
                        val timestamp = SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault())
                            .format(Date())
                        _uiState.update {
                            it.copy(
                                syncState = SyncState.Completed,
                                syncProgress = 1f,
                                lastSyncTime = timestamp,
                                pendingFiles = progress.totalFiles,
                                syncStatus = "Synced ${progress.totalFiles} session(s)"
                            )
                        }
                        // Reset after showing completion; a new sync cancels the pending reset
                        syncResetJob = viewModelScope.launch {
                            // Keeps the Completed state visible for 3000 ms before the UI returns
                            // to Idle.
                            delay(3000)
                            _uiState.update {
                                it.copy(
                                    syncState = SyncState.Idle,
                                    syncProgress = 0f,
                                    syncStatus = null
                                )
                            }
                            // The manager's sync state is reset only after the UI reset, and only
                            // if this job was not cancelled first.
                            bleManager.resetSyncState()
                        }
                    }
                    is SyncProgress.Error -> {
                        // No reset is scheduled, so Error stays until syncSessions or a Connected
                        // emission replaces it. The progress and status keep their last values.
                        _uiState.update {
                            it.copy(
                                syncState = SyncState.Error,
                                error = progress.message
                            )
                        }
                    }
                }
            }
        }

        // Collect received sessions
        viewModelScope.launch {
            // Sessions are appended in arrival order. Only syncSessions empties the list, so
            // sessions from earlier syncs accumulate until then.
            bleManager.receivedSessions.collect { sessionFile ->
                Log.d("DeviceViewModel", "Received session: ${sessionFile.filename} (${sessionFile.content.length} bytes)")
                _uiState.update { currentState ->
                    currentState.copy(receivedSessions = currentState.receivedSessions + sessionFile)
                }
            }
        }
    }

    /**
     * Every entry of permissions must be granted for the flag to be true. It is called only from
     * init; afterwards the flag changes only through onPermissionsResult.
     */
    private fun checkPermissions(): Boolean {
        val granted = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

        _uiState.update { it.copy(permissionsGranted = granted) }
        return granted
    }

    /**
     * Reads the adapter state once; nothing here observes later changes, so the screen must call
     * refreshBluetoothState to update it.
     */
    private fun checkBluetoothState() {
        val btEnabled = bleManager.isBluetoothEnabled()
        _uiState.update { it.copy(bluetoothEnabled = btEnabled) }
    }

    /**
     * The caller's result is stored as given. Bluetooth is re-read only on a grant, because a
     * denied state blocks scanning anyway.
     */
    fun onPermissionsResult(granted: Boolean) {
        _uiState.update { it.copy(permissionsGranted = granted) }
        if (granted) {
            checkBluetoothState()
        }
    }

    /**
     * Each guard writes an error and returns without touching scanState.
     */
    fun startScan() {
        if (!_uiState.value.permissionsGranted) {
            _uiState.update { it.copy(error = "Bluetooth permissions required") }
            return
        }

        if (!bleManager.isBluetoothEnabled()) {
            _uiState.update { it.copy(error = "Please enable Bluetooth") }
            return
        }

        // A second startScan replaces the first scan rather than running alongside it.
        scanJob?.cancel()
        scanJob = viewModelScope.launch {
            _uiState.update {
                it.copy(
                    scanState = ScanState.Scanning,
                    discoveredDevices = emptyList(),
                    error = null
                )
            }

            try {
                // withTimeoutOrNull returns null at expiry instead of throwing, so a timed-out
                // scan falls through to Completed, just like a flow that ends on its own.
                withTimeoutOrNull(BleManager.SCAN_PERIOD_MS) {
                    // Each emission is the full device list, so it replaces discoveredDevices
                    // rather than adding to it. Every entry starts as not connected.
                    bleManager.scanForDevices().collect { devices ->
                        val uiDevices = devices.map { device ->
                            DiscoveredDevice(
                                id = device.address,
                                name = device.name,
                                deviceType = DeviceType.BLE,
                                signalStrength = device.rssi,
                                isConnected = false
                            )
                        }
                        _uiState.update { it.copy(discoveredDevices = uiDevices) }
                    }
                }
                _uiState.update { it.copy(scanState = ScanState.Completed) }
            } catch (e: CancellationException) {
                _uiState.update { it.copy(scanState = ScanState.Idle) }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        scanState = ScanState.Error,
                        error = "Scan failed: ${e.message}"
                    )
                }
            }
        }
    }

    /**
     * Sets Idle even when no scan is running.
     */
    fun stopScan() {
        scanJob?.cancel()
        _uiState.update { it.copy(scanState = ScanState.Idle) }
    }

    /**
     * Selecting also clears any error that is showing.
     */
    fun selectDevice(device: DiscoveredDevice) {
        _uiState.update { it.copy(selectedDevice = device, error = null) }
    }

    fun connectToDevice() {
        // With no selection the call does nothing, and no error is set.
        val selectedDevice = _uiState.value.selectedDevice ?: return

        if (!_uiState.value.permissionsGranted) {
            _uiState.update { it.copy(error = "Bluetooth permissions required") }
            return
        }

        // The scan is stopped before connecting, and it moves scanState to Idle.
        stopScan()

        // Rebuilds the manager's device type from the UI entry, whose id is the BLE address.
        val bleDevice = BleDevice(
            address = selectedDevice.id,
            name = selectedDevice.name,
            rssi = selectedDevice.signalStrength
        )

        // The outcome comes back only through the connectionState collector, not from this call.
        bleManager.connect(bleDevice)
    }

    fun disconnectDevice() {
        // The UI flags change when the manager emits Disconnected.
        bleManager.disconnect()
    }

    fun sendCommand(command: String) {
        // The check reads the UI flag mirrored from connectionState; when it is false the command
        // is dropped silently.
        if (_uiState.value.isConnected) {
            bleManager.sendCommand(command)
        }
    }

    fun syncSessions() {
        // Sync is refused before any state changes, so a progress or status from an earlier sync
        // stays on screen.
        if (!_uiState.value.isConnected) {
            _uiState.update { it.copy(error = "Not connected to device") }
            return
        }

        // receivedSessions is emptied here, so the list afterwards holds only the sessions from
        // this sync.
        _uiState.update {
            it.copy(
                syncState = SyncState.Syncing,
                syncProgress = 0f,
                syncStatus = "Requesting sessions from device...",
                receivedSessions = emptyList(),
                error = null
            )
        }

        // Reset sync state in BleManager and send SYNC command
        syncResetJob?.cancel()
        // The manager's sync state is reset before SYNC is sent, so the reset comes first in call
        // order.
        bleManager.resetSyncState()
        bleManager.sendCommand("SYNC")
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    fun refreshBluetoothState() {
        checkBluetoothState()
    }

    /**
     * Cancelling here sets the scan state to Idle through the scan's catch branch.
     */
    override fun onCleared() {
        super.onCleared()
        scanJob?.cancel()
    }

    /**
     * Attempt automatic connection to the saved device when permissions are granted
     * and Bluetooth is enabled.
     */
    fun attemptAutoConnect() {
        // Both guards return silently, with no error shown.
        if (!_uiState.value.permissionsGranted) return
        if (!bleManager.isBluetoothEnabled()) return

        // Reads the snapshot the collectors have filled so far. If the saved address or name has
        // not arrived yet, nothing happens.
        val savedAddress = _uiState.value.savedDeviceAddress
        val savedName = _uiState.value.savedDeviceName

        if (savedAddress != null && savedName != null) {
            // isAutoConnecting is cleared by the Connected, Disconnected or Error branch of the
            // connection-state collector. The saved device is selected, as connectToSavedDevice()
            // does, so the connection card shows it.
            _uiState.update {
                it.copy(
                    isAutoConnecting = true,
                    selectedDevice = DiscoveredDevice(id = savedAddress, name = savedName, deviceType = DeviceType.BLE)
                )
            }
            // Unlike connectToSavedDevice, this neither stops a running scan nor clears the error.
            bleManager.connectToAddress(savedAddress, savedName)
        }
    }

    /**
     * Manually connect to the saved device.
     */
    fun connectToSavedDevice() {
        // Does not check permissions or Bluetooth, unlike attemptAutoConnect.
        val savedAddress = _uiState.value.savedDeviceAddress
        val savedName = _uiState.value.savedDeviceName

        if (savedAddress != null && savedName != null) {
            // Any running scan is stopped before the connection starts.
            stopScan()
            // Create a DiscoveredDevice for display in UI
            val savedDevice = DiscoveredDevice(
                id = savedAddress,
                name = savedName,
                deviceType = DeviceType.BLE,
                signalStrength = 0,
                isConnected = false
            )
            // The device is selected before connectToAddress, so the connection-state branches
            // find it to mark connected or disconnected.
            _uiState.update { it.copy(selectedDevice = savedDevice, error = null) }
            bleManager.connectToAddress(savedAddress, savedName)
        } else {
            // Without both a saved address and a saved name, only this error is shown.
            _uiState.update { it.copy(error = "No saved device") }
        }
    }

    /**
     * Forget the saved device.
     */
    fun forgetSavedDevice() {
        // The UI fields are cleared at once rather than waiting for the manager's saved-device
        // flows to emit.
        bleManager.clearSavedDevice()
        _uiState.update {
            it.copy(
                savedDeviceAddress = null,
                savedDeviceName = null
            )
        }
    }
}
