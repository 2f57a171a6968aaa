package com.eldenix.app.data.ble

/**
 * Represents a word payload from the Specter device.
 */
data class WordData(
    val word: String,
    val source: String,
    val confidence: Int
)
