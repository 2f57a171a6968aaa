package com.eldenix.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface SensorReadingDao {
    @Query("SELECT * FROM sensor_readings WHERE sessionId = :sessionId ORDER BY timestampMs ASC")
    suspend fun getReadingsForSession(sessionId: String): List<SensorReadingEntity>

    @Insert
    suspend fun insertReadings(readings: List<SensorReadingEntity>)

    @Query("DELETE FROM sensor_readings WHERE sessionId = :sessionId")
    suspend fun deleteReadingsForSession(sessionId: String)
}
