package com.eldenix.app.data.ble

import java.util.UUID

/**
 * Specter BLE Service and Characteristic UUIDs.
 *
 * Service: Nordic UART Service (NUS) UUID
 * The characteristic UUIDs share the service's base and differ only in
 * the first group.
 *
 * Pattern: 6E40000x-B5A3-F393-E0A9-E50E24DCCA9E
 */
object SpecterUuids {

    /** Nordic UART Service (NUS) */
    val SERVICE_UUID: UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")

    /** Characteristic: Word Data */
    val CHAR_WORD_UUID: UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")

    /** Characteristic: Sensor Data — EMF/Temp/Humidity */
    val CHAR_SENSOR_UUID: UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")

    /** Characteristic: Command Data */
    val CHAR_COMMAND_UUID: UUID = UUID.fromString("6E400004-B5A3-F393-E0A9-E50E24DCCA9E")

    /** Client Characteristic Configuration Descriptor — required for enabling notifications */
    val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
}
