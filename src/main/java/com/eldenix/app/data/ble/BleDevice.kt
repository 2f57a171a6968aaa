package com.eldenix.app.data.ble

/**
 * Represents a BLE Specter device with its signal strength.
 */
data class BleDevice(
    val address: String,
    val name: String,
    val rssi: Int
)
