/*
 * Wraps content in MaterialTheme with one of two fixed color schemes built from the palette in
 * Color.kt. Only the exact string "light" selects the light scheme. Any other value, including an
 * empty, unknown or differently cased one, falls back to dark.
 */
package com.eldenix.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The dark scheme uses the cyan accent as tertiary. Every on-color is textPrimary except
 * onSurfaceVariant, which takes textSecondary for less prominent text.
 */
private val DarkColors = darkColorScheme(
    primary = primary,
    secondary = secondary,
    tertiary = accentCyan,
    background = backgroundDark,
    surface = surfaceDark,
    surfaceVariant = surfaceVariant,
    error = statusRed,
    onPrimary = textPrimary,
    onBackground = textPrimary,
    onSurface = textPrimary,
    onSurfaceVariant = textSecondary
)

/**
 * The light scheme sets its background and text colors inline rather than from the palette. It
 * leaves surfaceVariant and onSurfaceVariant at the library defaults.
 */
private val LightColors = lightColorScheme(
    primary = primaryVariant,
    secondary = secondary,
    tertiary = statusBlue,
    background = Color(0xFFF4F3FA),
    surface = Color.White,
    error = statusRed,
    onPrimary = Color.White,
    onBackground = Color(0xFF1A1A24),
    onSurface = Color(0xFF1A1A24)
)

/**
 * The app's theme; [theme] is the stored choice, "dark" or "light".
 */
@Composable
fun SpecterTheme(
    theme: String = "dark",
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (theme == "light") LightColors else DarkColors,
        content = content
    )
}
