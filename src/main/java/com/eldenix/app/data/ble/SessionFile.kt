package com.eldenix.app.data.ble

/**
 * Represents a session file received from the Specter device.
 */
data class SessionFile(
    val filename: String,
    val content: String
)
