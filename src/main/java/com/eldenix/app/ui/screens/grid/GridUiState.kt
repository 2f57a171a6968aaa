/*
 * Holds the grid screen's playback state, and derives the current reading, progress fraction,
 * timestamp text and position label from readings and currentIndex.
 */
package com.eldenix.app.ui.screens.grid

import com.eldenix.app.domain.model.SensorReading

/**
 * UI State for the Grid Screen
 */
data class GridUiState(
    val readings: List<SensorReading> = emptyList(),
    val currentIndex: Int = 0,
    val playbackState: PlaybackState = PlaybackState.STOPPED,
    val playbackSpeed: Float = 1.0f,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val sessionName: String? = null
) {
    /**
     * Null when readings is empty or currentIndex is out of range.
     */
    val currentReading: SensorReading?
        get() = readings.getOrNull(currentIndex)

    /**
     * The divisor is at least 1, so a single reading gives 0; index 4 of 9 readings gives 4/8 =
     * 0.5.
     */
    val progress: Float
        get() = if (readings.isEmpty()) 0f else currentIndex.toFloat() / (readings.size - 1).coerceAtLeast(1)

    /**
     * Shows "--:--" when there is no current reading.
     */
    val currentTimestamp: String
        get() = currentReading?.timestamp?.let { formatTimestamp(it) } ?: "--:--"

    /**
     * One-based, so index 0 of 10 shows "1 / 10".
     */
    val durationInfo: String
        get() = "${currentIndex + 1} / ${readings.size}"
}
