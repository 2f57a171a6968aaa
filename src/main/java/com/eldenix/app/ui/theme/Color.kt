/*
 * Declares the app's palette as top-level Compose colors in ARGB hex, each with full alpha.
 * Theme.kt builds its dark and light schemes from several of these values.
 */
package com.eldenix.app.ui.theme

import androidx.compose.ui.graphics.Color

// Named as in R.color.
val primary = Color(0xFF7C4DFF)
val primaryVariant = Color(0xFF5E35B1)
val secondary = Color(0xFF00BCD4)
val surfaceDark = Color(0xFF1E1E2A)
val backgroundDark = Color(0xFF12121A)
val accentCyan = Color(0xFF18FFFF)
val accentPurple = Color(0xFFB388FF)
val statusGreen = Color(0xFF4CAF50)
val statusYellow = Color(0xFFFFC107)
val statusRed = Color(0xFFF44336)
val statusBlue = Color(0xFF2196F3)
val textPrimary = Color(0xFFFFFFFF)
val textSecondary = Color(0xFFB0B0C0)
val textTertiary = Color(0xFF808090)

// Sensor colors
val sensorEmf = Color(0xFFFF5722)
val sensorTemp = Color(0xFFFF9800)
val sensorPressure = Color(0xFF9C27B0)
val sensorHumidity = Color(0xFF03A9F4)
val sensorProximity = Color(0xFF8BC34A)

/**
 * The dark scheme maps this to its surfaceVariant slot, while the light scheme does not set that
 * slot.
 */
val surfaceVariant = Color(0xFF2A2A3A)
