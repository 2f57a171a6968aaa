/*
 * Keeps one Bluetooth LE link to a device that advertises SpecterUuids.SERVICE_UUID or has
 * "SPECTER" in its name, and publishes what it learns as flows. scanForDevices streams matching
 * devices. connect or connectToAddress opens a GATT client whose callback discovers the service,
 * caches three characteristics, starts the word notification subscription and reports Connected;
 * the sensor subscription follows once the word descriptor write completes. Each notification is
 * decoded as UTF-8 pipe-separated text and routed to word data, sensor readings or a file-sync
 * exchange that this class drives itself by writing SYNC_NEXT and SYNC_ACK. The GATT handle,
 * characteristics and sync counters are plain fields written from the callback and cleared on
 * disconnect, while a saved device for reconnection is kept in SettingsDataStore through a private
 * IO scope.
 */
package com.eldenix.app.data.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.ParcelUuid
import android.util.Log
import com.eldenix.app.data.local.SettingsDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * As a singleton, every injection site shares one GATT client, one set of state flows and one sync
 * transfer buffer.
 */
@Singleton
class BleManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsDataStore: SettingsDataStore
) {
    companion object {
        private const val TAG = "BleManager"
        /**
         * 10000 ms is 10 seconds. scanForDevices does not stop on its own, so any time limit on a
         * scan has to come from the collector.
         */
        const val SCAN_PERIOD_MS = 10000L
    }

    /**
     * The safe cast yields null when the system service is absent, which makes bluetoothAdapter
     * null and isBluetoothSupported return false.
     */
    private val bluetoothManager: BluetoothManager? by lazy {
        context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    }

    private val bluetoothAdapter: BluetoothAdapter? by lazy {
        bluetoothManager?.adapter
    }

    // Read afresh each time: the adapter gives no scanner while Bluetooth is off.
    private val bleScanner: BluetoothLeScanner?
        get() = bluetoothAdapter?.bluetoothLeScanner

    /**
     * The single GATT client. connect and connectToAddress close any previous one before replacing
     * it, and the disconnect callback closes and clears it.
     */
    private var bluetoothGatt: BluetoothGatt? = null
    /**
     * These three are filled by onServicesDiscovered and set back to null on disconnect;
     * sendCommand refuses to write while commandCharacteristic is null.
     */
    private var wordCharacteristic: BluetoothGattCharacteristic? = null
    private var sensorCharacteristic: BluetoothGattCharacteristic? = null
    private var commandCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Moves to Connecting in connect or connectToAddress, to Connected after service discovery, to
     * Error on a failed lookup or discovery, and back to Disconnected when the link drops.
     */
    private val _connectionState = MutableStateFlow<BleConnectionState>(BleConnectionState.Disconnected)
    val connectionState: StateFlow<BleConnectionState> = _connectionState.asStateFlow()

    /**
     * Set as soon as a connection attempt starts, before the link is up, and cleared only by the
     * disconnect callback; saveConnectedDevice reads it.
     */
    private val _connectedDevice = MutableStateFlow<BleDevice?>(null)
    val connectedDevice: StateFlow<BleDevice?> = _connectedDevice.asStateFlow()

    /**
     * With replay = 1 a collector that subscribes late still gets the most recent reading at once.
     */
    private val _sensorData = MutableSharedFlow<SensorData>(replay = 1)
    val sensorData: SharedFlow<SensorData> = _sensorData.asSharedFlow()

    /**
     * Same replay of one, so the latest decoded word is available to new collectors.
     */
    private val _wordData = MutableSharedFlow<WordData>(replay = 1)
    val wordData: SharedFlow<WordData> = _wordData.asSharedFlow()

    // Sync progress state
    private val _syncProgress = MutableStateFlow<SyncProgress>(SyncProgress.Idle)
    /**
     * Replaced at each sync step; as a StateFlow it keeps only the newest value, so a slow
     * collector may skip steps.
     */
    val syncProgress: StateFlow<SyncProgress> = _syncProgress.asStateFlow()

    // Received session files from sync; buffered so tryEmit reaches active collectors
    private val _receivedSessions = MutableSharedFlow<SessionFile>(extraBufferCapacity = Channel.UNLIMITED)
    /**
     * Has no replay, so a file emitted while nothing collects is not kept for later collectors.
     */
    val receivedSessions: SharedFlow<SessionFile> = _receivedSessions.asSharedFlow()

    // Current sync transfer state
    private var syncCurrentFilename: String = ""
    /**
     * Holds the chunk payloads of the file now in transfer; cleared at SYNC_LIST and SYNC_FILE and
     * turned into a SessionFile at SYNC_EOF.
     */
    private var syncCurrentContent = StringBuilder()
    /**
     * Zero-based index and file count as last announced by the device; SYNC_FILE overwrites both,
     * so they follow the device rather than being counted here.
     */
    private var syncCurrentFileIndex = 0
    private var syncTotalFiles = 0
    private var syncTotalChunks = 0

    /**
     * Drives the connection after connectGatt: connection change, then service discovery, then
     * descriptor writes, then notifications.
     */
    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Log.d(TAG, "Connection state changed: status=$status, newState=$newState")

            // Other states, such as connecting or disconnecting, are only logged.
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    Log.d(TAG, "Connected to GATT server, discovering services...")
                    // The result arrives in onServicesDiscovered; Connected is not reported before
                    // then.
                    gatt.discoverServices()
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    Log.d(TAG, "Disconnected from GATT server")
                    // Clearing the characteristics makes sendCommand refuse writes until a new
                    // discovery fills them again.
                    _connectionState.value = BleConnectionState.Disconnected
                    _connectedDevice.value = null
                    wordCharacteristic = null
                    sensorCharacteristic = null
                    commandCharacteristic = null
                    // Closes the client held in the field, the one most recently created by
                    // connect or connectToAddress, and releases it so the next connection starts
                    // fresh.
                    bluetoothGatt?.close()
                    bluetoothGatt = null
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            Log.d(TAG, "Services discovered: status=$status")

            // Any status other than GATT_SUCCESS ends here, before the characteristics are looked
            // up.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                _connectionState.value = BleConnectionState.Error("Service discovery failed")
                return
            }

            // getService returns null when the peripheral does not offer this service, for example
            // a device that matched the scan only by name.
            val service = gatt.getService(SpecterUuids.SERVICE_UUID)
            if (service == null) {
                Log.e(TAG, "SPECTER service not found")
                _connectionState.value = BleConnectionState.Error("SPECTER service not found")
                return
            }

            Log.d(TAG, "Found SPECTER service")

            // Each lookup may yield null on its own; a missing characteristic only disables its
            // own feature, such as commands when the command characteristic is absent.
            wordCharacteristic = service.getCharacteristic(SpecterUuids.CHAR_WORD_UUID)
            sensorCharacteristic = service.getCharacteristic(SpecterUuids.CHAR_SENSOR_UUID)
            commandCharacteristic = service.getCharacteristic(SpecterUuids.CHAR_COMMAND_UUID)

            Log.d(TAG, "Characteristics - Word: ${wordCharacteristic != null}, Sensor: ${sensorCharacteristic != null}, Command: ${commandCharacteristic != null}")

            // Enable notifications on word characteristic
            wordCharacteristic?.let { char ->
                enableNotifications(gatt, char)
            }

            // Connected is published right after the subscription write is queued, so
            // notifications may begin a little after collectors see Connected.
            _connectionState.value = BleConnectionState.Connected
        }

        // Notifications need both steps: setCharacteristicNotification turns on delivery inside
        // Android, and writing ENABLE_NOTIFICATION_VALUE into the CCCD descriptor asks the
        // peripheral to send them. A characteristic without that descriptor gets only the local
        // step.
        private fun enableNotifications(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            gatt.setCharacteristicNotification(characteristic, true)

            val descriptor = characteristic.getDescriptor(SpecterUuids.CCCD_UUID)
            if (descriptor != null) {
                // API 33 added writeDescriptor(descriptor, value); older levels set the value on
                // the descriptor object and then write it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                } else {
                    @Suppress("DEPRECATION")
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    @Suppress("DEPRECATION")
                    gatt.writeDescriptor(descriptor)
                }
                Log.d(TAG, "Enabled notifications for ${characteristic.uuid}")
            }
        }

        // Android's GATT client runs one operation at a time, so the sensor subscription waits
        // until the word descriptor write reports back here. The chain continues whatever the
        // status; if no word characteristic was found, no write arrives here and the sensor
        // subscription is not started.
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            Log.d(TAG, "Descriptor written: ${descriptor.characteristic.uuid}, status=$status")
            // After word characteristic subscription, subscribe to sensor
            if (descriptor.characteristic.uuid == SpecterUuids.CHAR_WORD_UUID) {
                // After the sensor descriptor write this method runs again but matches no branch,
                // which ends the chain.
                sensorCharacteristic?.let { char ->
                    enableNotifications(gatt, char)
                }
            }
        }

        // Platforms below API 33 call this overload, so the bytes are read from the characteristic
        // object.
        @Deprecated("Deprecated in API 33")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            characteristic.value?.let { bytes ->
                val value = String(bytes, Charsets.UTF_8)
                handleCharacteristicValue(characteristic.uuid, value)
            }
        }

        // API 33 and later call this overload with the bytes passed in; both overloads decode
        // UTF-8 and share handleCharacteristicValue.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            handleCharacteristicValue(characteristic.uuid, String(value, Charsets.UTF_8))
        }

        // Every message is text with fields separated by "|". The word characteristic carries only
        // word results; the sensor characteristic carries sync control messages, a PONG reply and
        // plain readings, told apart by prefix in the order below.
        private fun handleCharacteristicValue(uuid: UUID, value: String) {
            Log.d(TAG, "Characteristic changed: $uuid = $value")

            when (uuid) {
                SpecterUuids.CHAR_WORD_UUID -> {
                    // Parse: "TYPED_WORD|VALIDATED_WORD|LETTER_COUNT"
                    val parts = value.split("|")
                    // Example: "HELO|HELLO|5" gives typedWord "HELO", validatedWord "HELLO" and
                    // letterCount 5; "HELO|HELLO|x" gives letterCount 0. A message with fewer than
                    // three fields is dropped, and fields past the third are ignored.
                    if (parts.size >= 3) {
                        val wordData = WordData(
                            typedWord = parts[0],
                            validatedWord = parts[1],
                            letterCount = parts[2].toIntOrNull() ?: 0
                        )
                        // tryEmit does not suspend, which matters because this runs inside the
                        // GATT callback rather than a coroutine.
                        _wordData.tryEmit(wordData)
                    }
                }
                SpecterUuids.CHAR_SENSOR_UUID -> {
                    // Prefixes are tested before the sensor fallback, so a message starting with
                    // one of the SYNC_ tags or equal to PONG never becomes a reading.
                    when {
                        // Sync protocol messages
                        value.startsWith("SYNC_LIST|") -> {
                            val parts = value.split("|")
                            if (parts.size >= 2) {
                                // Example: "SYNC_LIST|3" sets syncTotalFiles to 3 and restarts the
                                // file index at 0; a non-numeric count becomes 0.
                                syncTotalFiles = parts[1].toIntOrNull() ?: 0
                                syncCurrentFileIndex = 0
                                syncCurrentContent.clear()
                                Log.d(TAG, "Sync starting: $syncTotalFiles files")
                                _syncProgress.value = SyncProgress.Starting(syncTotalFiles)
                                // With zero files there is nothing more to receive, so the sync
                                // finishes here; because syncProgress is a StateFlow, a collector
                                // may see Complete(0) without ever seeing Starting(0).
                                if (syncTotalFiles == 0) {
                                    _syncProgress.value = SyncProgress.Complete(0)
                                }
                            }
                        }
                        value.startsWith("SYNC_FILE|") -> {
                            // limit = 4 keeps everything after the third "|" in the filename.
                            // Example: "SYNC_FILE|0|3|s1.csv" gives index 0 of 3 and filename
                            // "s1.csv", logged as file 1/3.
                            val parts = value.split("|", limit = 4)
                            if (parts.size >= 4) {
                                syncCurrentFileIndex = parts[1].toIntOrNull() ?: 0
                                syncTotalFiles = parts[2].toIntOrNull() ?: 0
                                syncCurrentFilename = parts[3]
                                syncCurrentContent.clear()
                                // The chunk count is unknown until the first SYNC_DATA arrives, so
                                // progress starts at 0 of 0.
                                syncTotalChunks = 0
                                Log.d(TAG, "Receiving file ${syncCurrentFileIndex + 1}/$syncTotalFiles: $syncCurrentFilename")
                                // SYNC_NEXT then asks for the first chunk; each later chunk is
                                // requested the same way, only after the previous message has been
                                // handled.
                                _syncProgress.value = SyncProgress.ReceivingFile(
                                    fileIndex = syncCurrentFileIndex,
                                    totalFiles = syncTotalFiles,
                                    filename = syncCurrentFilename,
                                    chunkIndex = 0,
                                    totalChunks = 0
                                )
                                // Request first chunk
                                sendCommand("SYNC_NEXT")
                            }
                        }
                        value.startsWith("SYNC_DATA|") -> {
                            // Format: SYNC_DATA|...|chunkIdx|totalChunks|chunkData
                            val parts = value.split("|", limit = 5)
                            // parts[1] is not read, and with limit = 5 the payload in parts[4]
                            // keeps any further "|" characters. Example: "SYNC_DATA|f|2|5|a|b"
                            // appends "a|b" and reports chunk 3 of 5.
                            if (parts.size >= 5) {
                                val chunkIdx = parts[2].toIntOrNull() ?: 0
                                // A missing or non-numeric total becomes 1; a non-numeric index
                                // becomes 0.
                                syncTotalChunks = parts[3].toIntOrNull() ?: 1
                                val chunkData = parts[4]
                                // Chunks are appended in arrival order; the index is used only for
                                // progress reporting.
                                syncCurrentContent.append(chunkData)
                                Log.d(TAG, "Received chunk ${chunkIdx + 1}/$syncTotalChunks")
                                _syncProgress.value = SyncProgress.ReceivingFile(
                                    fileIndex = syncCurrentFileIndex,
                                    totalFiles = syncTotalFiles,
                                    filename = syncCurrentFilename,
                                    chunkIndex = chunkIdx + 1,
                                    totalChunks = syncTotalChunks
                                )
                                // Request next chunk
                                sendCommand("SYNC_NEXT")
                            }
                        }
                        // Any text after "SYNC_EOF|" is ignored; the file is built from the
                        // current filename and every chunk appended since the last SYNC_FILE.
                        value.startsWith("SYNC_EOF|") -> {
                            Log.d(TAG, "File complete: $syncCurrentFilename (${syncCurrentContent.length} bytes)")
                            val sessionFile = SessionFile(
                                filename = syncCurrentFilename,
                                content = syncCurrentContent.toString()
                            )
                            // With an unlimited extra buffer, this tryEmit does not fail for lack
                            // of space while collectors are present.
                            _receivedSessions.tryEmit(sessionFile)
                            // SYNC_ACK then tells the device that the file has been handled.
                            _syncProgress.value = SyncProgress.FileComplete(
                                fileIndex = syncCurrentFileIndex,
                                totalFiles = syncTotalFiles,
                                filename = syncCurrentFilename
                            )
                            // Acknowledge file complete
                            sendCommand("SYNC_ACK")
                        }
                        // startsWith without a "|" matches "SYNC_DONE" alone or with a suffix; the
                        // reported total is the last count announced by SYNC_LIST or SYNC_FILE,
                        // not a count of files received.
                        value.startsWith("SYNC_DONE") -> {
                            Log.d(TAG, "Sync complete: $syncTotalFiles files")
                            _syncProgress.value = SyncProgress.Complete(syncTotalFiles)
                        }
                        // A PONG reply only produces a log entry and is not forwarded to any flow.
                        value == "PONG" -> {
                            Log.d(TAG, "Received PONG")
                        }
                        else -> {
                            // Parse sensor data: "EMF|TEMPERATURE|HUMIDITY"
                            val parts = value.split("|")
                            // Example: "12.5|21.3|40" gives emf 12.5, temperature 21.3 and
                            // humidity 40; each field that does not parse becomes 0f, and a
                            // message with fewer than three fields is dropped.
                            if (parts.size >= 3) {
                                val sensorData = SensorData(
                                    emf = parts[0].toFloatOrNull() ?: 0f,
                                    temperature = parts[1].toFloatOrNull() ?: 0f,
                                    humidity = parts[2].toFloatOrNull() ?: 0f
                                )
                                _sensorData.tryEmit(sensorData)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * False both when Bluetooth is off and when the device has no adapter.
     */
    fun isBluetoothEnabled(): Boolean {
        return bluetoothAdapter?.isEnabled == true
    }

    fun isBluetoothSupported(): Boolean {
        return bluetoothAdapter != null
    }

    /**
     * Each collection starts its own scan and keeps it running until the collector cancels or the
     * scan fails; results are matched in the callback by name or by advertised service UUID.
     */
    @SuppressLint("MissingPermission")
    fun scanForDevices(): Flow<List<BleDevice>> = callbackFlow {
        // Keyed by address, so repeated advertisements from one device replace its entry and
        // refresh its RSSI instead of adding duplicates.
        val devices = mutableMapOf<String, BleDevice>()

        val scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // device.name can be null, so the name carried in the advertisement itself is
                // tried next.
                val device = result.device
                // Use device name or scan record name as fallback
                val deviceName = device.name ?: result.scanRecord?.deviceName
                // True only when the advertisement lists the service UUID, so a device that
                // advertises it without any name still matches.
                val hasSpecterService = result.scanRecord?.serviceUuids?.any { it.uuid == SpecterUuids.SERVICE_UUID } == true
                Log.d(TAG, "Scan: name='$deviceName' scanName='${result.scanRecord?.deviceName}' addr=${device.address} rssi=${result.rssi} hasService=$hasSpecterService")

                // Accept SPECTER devices by name OR by SPECTER service UUID
                val isSpecterDevice = deviceName?.contains("SPECTER", ignoreCase = true) == true || hasSpecterService
                // Example: a device advertising the service UUID with no name is listed as
                // "SPECTER-1".
                if (isSpecterDevice) {
                    val bleDevice = BleDevice(
                        address = device.address,
                        name = deviceName ?: "SPECTER-1",
                        rssi = result.rssi
                    )
                    devices[device.address] = bleDevice
                    // Each match sends a fresh snapshot of every device seen so far, so collectors
                    // receive the full list rather than single devices.
                    trySend(devices.values.toList())
                    Log.d(TAG, ">>> SPECTER device found: ${bleDevice.name} (${device.address}) RSSI: ${result.rssi}")
                }
            }

            override fun onScanFailed(errorCode: Int) {
                Log.e(TAG, "BLE scan failed with error code: $errorCode")
                // Closing with an exception ends the flow, and the collector receives that
                // exception.
                close(Exception("Scan failed with error code: $errorCode"))
            }
        }

        // Low-latency scan with aggressive matching
        val scanSettings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
            .setReportDelay(0L)
            .build()

        // Built but not passed to startScan; results are filtered in the callback
        val scanFilters = listOf(
            ScanFilter.Builder()
                .setServiceUuid(ParcelUuid(SpecterUuids.SERVICE_UUID))
                .build()
        )

        Log.d(TAG, "Starting BLE scan (unfiltered, will filter by name)...")
        // A null filter list is needed because a service-UUID filter would hide devices that match
        // only by name.
        // Without a scanner (Bluetooth off) the flow fails at once, as onScanFailed does.
        bleScanner?.startScan(null, scanSettings, scanCallback)
            ?: close(Exception("Bluetooth scanner unavailable"))

        // Runs when the collector cancels or the flow is closed, and stops the scan started above.
        awaitClose {
            Log.d(TAG, "Stopping BLE scan")
            try {
                // The scanner is read again here; if Bluetooth was turned off it is null and no
                // stop is issued. stopScan can also throw when the adapter is not on, hence the
                // catch.
                bleScanner?.stopScan(scanCallback)
            } catch (e: Exception) {
                Log.e(TAG, "Error stopping scan: ${e.message}")
            }
        }
    }

    /**
     * autoConnect is false, so Android makes one direct connection attempt; the outcome arrives
     * through gattCallback.
     */
    @SuppressLint("MissingPermission")
    fun connect(device: BleDevice) {
        Log.d(TAG, "Connecting to device: ${device.name} (${device.address})")
        _connectionState.value = BleConnectionState.Connecting

        // Null here means there is no adapter; a malformed address makes getRemoteDevice throw
        // instead.
        val remoteDevice = bluetoothAdapter?.getRemoteDevice(device.address)
        if (remoteDevice == null) {
            _connectionState.value = BleConnectionState.Error("Device not found")
            return
        }

        // Closing the old client first keeps only one GATT client registered for this manager.
        bluetoothGatt?.close()
        bluetoothGatt = remoteDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        // Set before the link is up, so connectedDevice already names the target while the state
        // is Connecting.
        _connectedDevice.value = device
    }

    @SuppressLint("MissingPermission")
    fun disconnect() {
        Log.d(TAG, "Disconnecting from device")
        // Only requests the disconnect; state clean-up happens when gattCallback receives
        // STATE_DISCONNECTED.
        bluetoothGatt?.disconnect()
    }

    @SuppressLint("MissingPermission")
    fun sendCommand(command: String) {
        // Copied to a local so the null check and the write use the same reference even if the
        // callback clears the field meanwhile.
        val characteristic = commandCharacteristic
        if (characteristic == null) {
            Log.e(TAG, "Command characteristic not available")
            return
        }

        // Commands sent before discovery completes, or after the link drops, are dropped with only
        // a log line; no error reaches the caller.
        if (_connectionState.value != BleConnectionState.Connected) {
            Log.e(TAG, "Not connected")
            return
        }

        Log.d(TAG, "Sending command: $command")

        // The command is sent as its UTF-8 bytes with WRITE_TYPE_DEFAULT, which asks the
        // peripheral for a write response; older API levels set the value on the characteristic
        // before writing it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bluetoothGatt?.writeCharacteristic(
                characteristic,
                command.toByteArray(),
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            )
        } else {
            @Suppress("DEPRECATION")
            characteristic.value = command.toByteArray()
            @Suppress("DEPRECATION")
            bluetoothGatt?.writeCharacteristic(characteristic)
        }
    }

    /**
     * Unlike disconnect alone, this also closes and releases the client right away, without
     * waiting for the disconnect callback.
     */
    fun cleanup() {
        disconnect()
        bluetoothGatt?.close()
        bluetoothGatt = null
    }

    /**
     * Reset sync progress state to idle
     */
    fun resetSyncState() {
        // Clears progress and all transfer fields so the next SYNC_LIST starts from nothing; files
        // already emitted on receivedSessions are not affected.
        _syncProgress.value = SyncProgress.Idle
        syncCurrentFilename = ""
        syncCurrentContent.clear()
        syncCurrentFileIndex = 0
        syncTotalFiles = 0
        syncTotalChunks = 0
    }

    // Auto-connect support
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * These pass SettingsDataStore's flows through unchanged.
     */
    val savedDeviceAddress: Flow<String?> = settingsDataStore.savedDeviceAddress
    val savedDeviceName: Flow<String?> = settingsDataStore.savedDeviceName
    val autoConnectEnabled: Flow<Boolean> = settingsDataStore.autoConnectEnabled

    /**
     * Save the currently connected device for auto-connect
     */
    fun saveConnectedDevice() {
        // Does nothing when no device is set; the write runs on the IO scope, so the call returns
        // before the device is stored.
        val device = _connectedDevice.value ?: return
        scope.launch {
            settingsDataStore.saveDevice(device.address, device.name)
            Log.d(TAG, "Saved device for auto-connect: ${device.name} (${device.address})")
        }
    }

    /**
     * Clear the saved device
     */
    fun clearSavedDevice() {
        // Also asynchronous: the saved device is gone only once the launched write finishes.
        scope.launch {
            settingsDataStore.clearSavedDevice()
            Log.d(TAG, "Cleared saved device")
        }
    }

    /**
     * Connect directly to a device by address (for auto-connect)
     */
    @SuppressLint("MissingPermission")
    fun connectToAddress(address: String, name: String = "SPECTER-1") {
        Log.d(TAG, "Connecting to saved device: $name ($address)")
        _connectionState.value = BleConnectionState.Connecting

        val remoteDevice = bluetoothAdapter?.getRemoteDevice(address)
        if (remoteDevice == null) {
            Log.e(TAG, "Could not get remote device for address: $address")
            _connectionState.value = BleConnectionState.Error("Device not found")
            return
        }

        bluetoothGatt?.close()
        // Unlike connect, autoConnect is true, so Android waits for the device to come into range
        // instead of trying once.
        bluetoothGatt = remoteDevice.connectGatt(context, true, gattCallback, BluetoothDevice.TRANSPORT_LE)
        // No scan result is available here, so RSSI is stored as 0.
        _connectedDevice.value = BleDevice(address, name, 0)
    }

    /**
     * Attempt auto-connect if enabled and device is saved
     */
    fun attemptAutoConnect() {
        // The Bluetooth check runs on the calling thread before any settings are read; when it
        // fails, nothing is launched.
        if (!isBluetoothEnabled()) {
            Log.d(TAG, "Auto-connect skipped: Bluetooth not enabled")
            return
        }

        scope.launch {
            // first() takes the current stored value and stops collecting.
            val enabled = settingsDataStore.autoConnectEnabled.first()
            if (!enabled) {
                Log.d(TAG, "Auto-connect disabled")
                return@launch
            }

            val address = settingsDataStore.savedDeviceAddress.first()
            val name = settingsDataStore.savedDeviceName.first()

            // Both address and name must be stored; an address without a name does not connect
            // here, although hasSavedDevice would report true.
            if (address != null && name != null) {
                Log.d(TAG, "Auto-connecting to saved device: $name ($address)")
                // Runs on an IO thread, so connectToAddress and its state updates happen off the
                // caller's thread.
                connectToAddress(address, name)
            } else {
                Log.d(TAG, "No saved device for auto-connect")
            }
        }
    }

    /**
     * Whether a device address has been saved
     */
    suspend fun hasSavedDevice(): Boolean {
        // Checks only the address; a stored name is not required.
        return settingsDataStore.savedDeviceAddress.first() != null
    }
}
