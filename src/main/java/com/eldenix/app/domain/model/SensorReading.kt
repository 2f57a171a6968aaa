/*
 * Holds one serializable sensor sample with two timestamp forms and float readings for EMF,
 * climate, proximity and anomaly intensity.
 */
package com.eldenix.app.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input that omits keys, and SerialName maps the
 * snake_case keys to these properties.
 */
@Serializable
data class SensorReading(
    val timestamp: String? = null,
    @SerialName("timestamp_ms") val timestampMs: Long = 0L,
    @SerialName("emf_magnitude") val emfMagnitude: Float = 0f,
    val temperature: Float = 0f,
    val humidity: Float = 0f,
    val pressure: Float = 0f,
    val proximity: Float = 0f,
    @SerialName("anomaly_intensity") val anomalyIntensity: Float = 0f
)
