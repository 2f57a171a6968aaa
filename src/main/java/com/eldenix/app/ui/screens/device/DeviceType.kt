/*
 * Lists the two device connection kinds, BLE and WIFI.
 */
package com.eldenix.app.ui.screens.device

enum class DeviceType { BLE, WIFI }
