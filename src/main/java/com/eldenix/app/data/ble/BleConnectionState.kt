package com.eldenix.app.data.ble

/**
 * Represents the current BLE connection state.
 */
sealed class BleConnectionState {
    object Disconnected : BleConnectionState()
    object Connecting : BleConnectionState()
    object Connected : BleConnectionState()
    /**
     * Only state carrying data: a message describing the failure.
     */
    data class Error(val message: String) : BleConnectionState()
}
