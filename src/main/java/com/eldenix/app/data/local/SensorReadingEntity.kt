package com.eldenix.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Indexed sessionId serves the per-session query and delete; id 0 means Room assigns it.
 */
@Entity(tableName = "sensor_readings", indices = [androidx.room.Index("sessionId")])
data class SensorReadingEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: String,
    val timestamp: String?,
    val timestampMs: Long,
    val emfMagnitude: Float,
    val temperature: Float,
    val humidity: Float,
    val pressure: Float,
    val proximity: Float,
    val anomalyIntensity: Float
)
