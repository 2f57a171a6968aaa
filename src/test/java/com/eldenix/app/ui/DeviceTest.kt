/*
 * Tests device discovery, connection and session sync over Bluetooth LE under Robolectric's
 * Bluetooth shadows. SpecterDeviceStub acts as the advertising device and holds the mill and attic
 * files. DeviceAutoConnectTest starts with a saved device and checks that the app connects without
 * a tap. DeviceTest covers manual scan, connect and sync, then BleManager's parsing of word,
 * sensor and sync notifications fed straight into the GATT callback, and finally the view model's
 * error paths. StandInDeviceRule prepares permissions, the adapter and the device before the
 * activity starts, and clears any saved device afterwards.
 */
package com.eldenix.app.ui

import android.Manifest
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.eldenix.app.MainActivity
import com.eldenix.app.awaitMain
import com.eldenix.app.data.ble.BleDevice
import com.eldenix.app.data.ble.BleManager
import com.eldenix.app.data.ble.SensorData
import com.eldenix.app.data.ble.SessionFile
import com.eldenix.app.data.ble.SpecterUuids
import com.eldenix.app.data.ble.SyncProgress
import com.eldenix.app.data.ble.WordData
import com.eldenix.app.data.local.SettingsDataStore
import com.eldenix.app.hasText
import com.eldenix.app.sessionFile
import com.eldenix.app.ui.screens.device.DeviceType
import com.eldenix.app.ui.screens.device.DeviceViewModel
import com.eldenix.app.ui.screens.device.DiscoveredDevice
import com.eldenix.app.ui.screens.device.SyncState
import com.eldenix.app.waitForText
import com.eldenix.stubs.SpecterDeviceStub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Both are getters, so each use asks ApplicationProvider for the current test's application
 * instead of holding one from an earlier test.
 */
private val context get() = ApplicationProvider.getApplicationContext<Context>()
private val adapter get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

/**
 * Permissions granted, Bluetooth on and the stand-in device advertising, before the app starts;
 * with [saved], the device is saved as an earlier connection leaves it.
 */
class StandInDeviceRule(private val saved: Boolean = false) : ExternalResource() {
    override fun before() {
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION
        )
        // Turns the shadow adapter on so that scans and connects can run.
        shadowOf(adapter).setEnabled(true)
        val stub = SpecterDeviceStub(context, listOf("mill.json" to sessionFile("mill.json"), "attic.json" to sessionFile("attic.json")))
        stub.advertise()
        // Saving the stub's own address makes the app see it as a previously connected device.
        if (saved) runBlocking { SettingsDataStore(context).saveDevice(stub.address, "SPECTER-1") }
    }

    /**
     * Removes any saved device, whether it was set here or by a connection made during the test.
     */
    override fun after() = runBlocking { SettingsDataStore(context).clearSavedDevice() }
}

@RunWith(RobolectricTestRunner::class)
class DeviceAutoConnectTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StandInDeviceRule(saved = true)).around(compose)

    @Test
    fun connectsToTheSavedDeviceOnItsOwnAndSyncNeedsAConnection() {
        // No tap comes before this: the connection starts from the saved device alone.
        compose.waitForText("Connected")
        compose.onNodeWithText("SPECTER-1").assertExists()
        // The device screen scrolls, so each button is brought into view before it is clicked.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Disconnect"))
        compose.onNodeWithText("Disconnect").performClick()
        compose.waitForText("Saved device")

        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Sync Sessions"))
        compose.onNodeWithText("Sync Sessions").performClick()
        // Without a connection, sync is refused with this message instead of starting.
        compose.waitForText("Not connected to device")
    }
}

@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    private val device = StandInDeviceRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(device).around(compose)

    @Test
    fun scansConnectsReadsAndSyncsTheDevice() {
        compose.onNodeWithText("Scan").performClick()
        compose.waitForText("SPECTER-1")
        compose.onAllNodesWithText("SPECTER-1")[0].performClick()
        compose.onNodeWithText("Connect").performClick()
        compose.waitForText("Connected")
        // These values come from the stub device's sensor notifications once it is connected, and
        // they are shown with units.
        compose.waitForText("1.2 mG")
        compose.onNodeWithText("68.5°F").assertExists()

        compose.onNodeWithText("Sync Sessions").performClick()
        // Both files arrive. Each is then listed with a byte count equal to the length of its file
        // text.
        compose.waitForText("Synced 2 session(s)")
        for (name in listOf("mill.json", "attic.json")) {
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("$name (${sessionFile(name).length} bytes)"))
        }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Disconnect"))

        compose.onNodeWithText("Disconnect").performClick()
        compose.waitForText("Saved device")
        compose.onNodeWithText("Forget").performClick()
        // Forget drops the saved device, and its card disappears.
        compose.waitUntil { !compose.hasText("Saved device") }
    }

    /**
     * The characteristic has no properties or permissions, because only its UUID matters to the
     * callback.
     */
    private fun characteristic(uuid: java.util.UUID) = BluetoothGattCharacteristic(uuid, 0, 0)

    @Test
    fun bleManagerParsesWordsReadingsAndSyncMessages() {
        // Connecting to an address with no real device still makes the shadow record exactly one
        // GATT client. The test then calls that client's callback directly.
        val ble = BleManager(context, SettingsDataStore(context))
        ble.connect(BleDevice("00:11:22:33:44:55", "SPECTER-2", -40))
        val gatt = shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55")).bluetoothGatts.single()
        val callback: BluetoothGattCallback = shadowOf(gatt).gattCallback
        val files = mutableListOf<SessionFile>()
        // Unconfined collection runs in the caller's thread, so each finished file lands in the
        // list before the next line runs.
        CoroutineScope(Dispatchers.Unconfined).launch { ble.receivedSessions.collect { files += it } }
        fun word(text: String) = callback.onCharacteristicChanged(gatt, characteristic(SpecterUuids.CHAR_WORD_UUID), text.toByteArray())
        fun sensor(text: String) = callback.onCharacteristicChanged(gatt, characteristic(SpecterUuids.CHAR_SENSOR_UUID), text.toByteArray())

        // Word messages are pipe-separated, and fields after the third are ignored.
        word("HELO|HELLO|5|extra")
        assertEquals(WordData("HELO", "HELLO", 5), ble.wordData.replayCache.single())
        // A count that is not a number becomes 0, and so does a missing count.
        word("A|B|many")
        assertEquals(WordData("A", "B", 0), ble.wordData.replayCache.single())
        word("A|B")
        assertEquals(WordData("A", "B", 0), ble.wordData.replayCache.single())
        sensor("1.5|70.25|40")
        assertEquals(SensorData(1.5f, 70.25f, 40f), ble.sensorData.replayCache.single())
        // An unparsable number becomes 0 in its own field only. A message with fewer than three
        // fields is ignored and leaves the last reading in place.
        sensor("x|2|3")
        assertEquals(SensorData(0f, 2f, 3f), ble.sensorData.replayCache.single())
        sensor("1|2")
        assertEquals(SensorData(0f, 2f, 3f), ble.sensorData.replayCache.single())

        // Sync control messages arrive on the sensor characteristic. A list of zero files
        // completes at once, while a list of two files starts a sync.
        sensor("SYNC_LIST|0")
        assertEquals(SyncProgress.Complete(0), ble.syncProgress.value)
        sensor("SYNC_LIST|2")
        assertEquals(SyncProgress.Starting(2), ble.syncProgress.value)
        // A SYNC_FILE message without a name and total is ignored, and the progress stays at
        // Starting.
        sensor("SYNC_FILE|1")
        assertEquals(SyncProgress.Starting(2), ble.syncProgress.value)
        // Fields after the total are joined back with pipes, so the file name "a|b.json" survives
        // intact.
        sensor("SYNC_FILE|0|2|a|b.json")
        assertEquals(SyncProgress.ReceivingFile(0, 2, "a|b.json", 0, 0), ble.syncProgress.value)
        // SYNC_DATA rejoins its payload the same way. The second message has unparsable numbers,
        // yet its text is still appended, as the finished file shows.
        sensor("SYNC_DATA|0|0|2|he|l")
        sensor("SYNC_DATA|0|x|y|lo")
        assertEquals(SyncProgress.ReceivingFile(0, 2, "a|b.json", 1, 1), ble.syncProgress.value)
        // The end-of-file message emits the accumulated text as a SessionFile and marks the file
        // complete.
        sensor("SYNC_EOF|")
        assertEquals(SyncProgress.FileComplete(0, 2, "a|b.json"), ble.syncProgress.value)
        assertEquals(listOf(SessionFile("a|b.json", "he|llo")), files)
        // Completion carries the total from SYNC_LIST. None of the sync traffic replaced the last
        // sensor reading.
        sensor("SYNC_DONE")
        assertEquals(SyncProgress.Complete(2), ble.syncProgress.value)
        assertEquals(SensorData(0f, 2f, 3f), ble.sensorData.replayCache.single())
        // Parsing writes nothing back to the device.
        assertNull(shadowOf(gatt).latestWrittenBytes)
    }

    @Test
    fun scansOnceBluetoothIsOnAndADroppedConnectionEndsTheSpinner() {
        // The first scan runs with Bluetooth off. runCatching and the 100 ms timeout let the test
        // go on whether that scan throws, ends empty or keeps waiting.
        shadowOf(adapter).setBleScanAlwaysAvailable(false)
        shadowOf(adapter).setEnabled(false)
        val ble = BleManager(context, SettingsDataStore(context))
        val viewModel = DeviceViewModel(context, ble)
        runBlocking { runCatching { withTimeoutOrNull(100) { ble.scanForDevices().firstOrNull() } } }
        shadowOf(adapter).setEnabled(true)
        // The view model reads the adapter state again instead of keeping what it saw when it was
        // created.
        viewModel.refreshBluetoothState()
        viewModel.startScan()
        awaitMain { viewModel.uiState.value.discoveredDevices.any { it.name == "SPECTER-1" } }

        // No device advertises at this address, so the test supplies the connection result by
        // hand.
        viewModel.selectDevice(DiscoveredDevice("00:11:22:33:44:55", "SPECTER-2", DeviceType.BLE))
        viewModel.connectToDevice()
        awaitMain { viewModel.uiState.value.syncStatus == "Connecting..." }
        val gatt = shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55")).bluetoothGatts.single()
        // A non-zero status with the disconnected state ends the attempt. The sync state returns
        // to Idle and the status text clears.
        shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED)
        awaitMain { viewModel.uiState.value.syncState == SyncState.Idle }
        assertNull(viewModel.uiState.value.syncStatus)
    }

    @Test
    fun permissionBluetoothAndNotConnectedPathsSetErrors() {
        shadowOf(adapter).setEnabled(false)
        // With scan permission denied and Bluetooth off, each action stops at its first check.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN)
        val viewModel = DeviceViewModel(context, BleManager(context, SettingsDataStore(context)))
        assertFalse(viewModel.uiState.value.permissionsGranted)
        viewModel.startScan()
        assertEquals("Bluetooth permissions required", viewModel.uiState.value.error)
        viewModel.selectDevice(DiscoveredDevice("5E:C7:E4:00:00:01", "SPECTER-1", DeviceType.BLE))
        // The error is cleared so the next assertion shows that connect sets it by itself.
        viewModel.clearError()
        viewModel.connectToDevice()
        assertEquals("Bluetooth permissions required", viewModel.uiState.value.error)

        // Once permissions are granted, the Bluetooth-off check is the one that fails.
        viewModel.onPermissionsResult(true)
        viewModel.startScan()
        assertEquals("Please enable Bluetooth", viewModel.uiState.value.error)
        // With nothing saved, this reports its own error. The check is awaited because it arrives
        // after the settings are read.
        viewModel.connectToSavedDevice()
        awaitMain { viewModel.uiState.value.error == "No saved device" }
    }
}
