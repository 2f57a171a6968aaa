/*
 * Describes one found device; signalStrength defaults to 0 and isConnected to false.
 */
package com.eldenix.app.ui.screens.device

data class DiscoveredDevice(
    val id: String,
    val name: String,
    val deviceType: DeviceType,
    val signalStrength: Int = 0,
    val isConnected: Boolean = false
)
