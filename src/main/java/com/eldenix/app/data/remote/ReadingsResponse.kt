/*
 * Serializable list of SensorReading values, with count defaulting to zero if omitted.
 */
package com.eldenix.app.data.remote

import com.eldenix.app.domain.model.SensorReading
import kotlinx.serialization.Serializable

@Serializable
data class ReadingsResponse(
    val readings: List<SensorReading>,
    val count: Int = 0,
)
