/*
 * Enumerates six sensor kinds; declaration order fixes each ordinal.
 */
package com.eldenix.app.ui.components

enum class SensorType {
    EMF,
    TEMPERATURE,
    HUMIDITY,
    PRESSURE,
    PROXIMITY,
    ANOMALY
}
