/*
 * Holds one word with optional source, confidence and timing; kotlinx serialization reads and
 * writes timestampMs under the key timestamp_ms.
 */
package com.eldenix.app.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Word(
    val word: String,
    val source: String? = null,
    val confidence: Int = 0,
    val timestamp: String? = null,
    @SerialName("timestamp_ms")
    val timestampMs: Long = 0
)
