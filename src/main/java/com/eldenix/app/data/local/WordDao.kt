/*
 * Reads, bulk-inserts and deletes the word rows of one session, matched by sessionId.
 */
package com.eldenix.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface WordDao {
    /**
     * Returns the words in capture order by timestampMs; an unknown id gives an empty list.
     */
    @Query("SELECT * FROM words WHERE sessionId = :sessionId ORDER BY timestampMs ASC")
    suspend fun getWordsForSession(sessionId: String): List<WordEntity>

    @Insert
    suspend fun insertWords(words: List<WordEntity>)

    @Query("DELETE FROM words WHERE sessionId = :sessionId")
    suspend fun deleteWordsForSession(sessionId: String)
}
