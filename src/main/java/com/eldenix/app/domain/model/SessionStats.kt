/*
 * Holds summary sensor figures for one session as a serializable value whose properties map to
 * snake_case JSON keys, each defaulting to zero.
 */
package com.eldenix.app.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding JSON that omits a key gives zero instead of failing.
 */
@Serializable
data class SessionStats(
    @SerialName("emf_avg") val emfAvg: Float = 0f,
    @SerialName("emf_max") val emfMax: Float = 0f,
    @SerialName("temp_avg") val tempAvg: Float = 0f,
    @SerialName("temp_min") val tempMin: Float = 0f,
    @SerialName("humidity_avg") val humidityAvg: Float = 0f,
    @SerialName("pressure_avg") val pressureAvg: Float = 0f,
    @SerialName("proximity_min") val proximityMin: Float = 0f,
    @SerialName("anomaly_count") val anomalyCount: Int = 0,
)
