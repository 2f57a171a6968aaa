package com.eldenix.app.data.ble

/**
 * Represents sensor readings from the Specter device.
 */
data class SensorData(
    val emf: Float,
    val temperature: Float,
    val humidity: Float
)
