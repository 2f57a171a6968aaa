/*
 * One stored word of a session, linked by sessionId, which is indexed for the per-session queries.
 */
package com.eldenix.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The default id of 0 lets Room generate the key on insert.
 */
@Entity(tableName = "words", indices = [androidx.room.Index("sessionId")])
data class WordEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: String,
    val word: String,
    val source: String?,
    val confidence: Int,
    val timestamp: String?,
    val timestampMs: Long
)
