/*
 * Room database over the sessions, words and sensor-readings tables at schema version 1; Room
 * generates this class and each DAO returned below.
 */
package com.eldenix.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [SessionEntity::class, WordEntity::class, SensorReadingEntity::class], version = 1, exportSchema = false)
abstract class SpecterDatabase : RoomDatabase() {
    abstract fun sessionDao(): SessionDao
    abstract fun wordDao(): WordDao
    abstract fun sensorReadingDao(): SensorReadingDao
}
