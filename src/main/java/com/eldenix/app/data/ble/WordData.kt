package com.eldenix.app.data.ble

/**
 * Represents a word payload from the Specter device.
 */
data class WordData(
    val typedWord: String,
    val validatedWord: String,
    val letterCount: Int
)
