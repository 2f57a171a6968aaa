/*
 * Serves session data to the domain layer by calling the remote SpecterApi and, for sessions,
 * words and sensor readings, copying the responses into Room DAOs so reads can fall back to the
 * local copy when the network call throws. Every method runs on Dispatchers.IO, through either
 * withContext or flowOn, and turns exceptions into Result.failure or an error progress value
 * instead of rethrowing them. Reads that cache follow one order: call the API, overwrite the local
 * rows, return the remote data, and only on an exception consult the DAO. The remaining methods
 * for analysis, context, chat and art generation each wrap a single API call.
 */
package com.eldenix.app.data.repository

import com.eldenix.app.data.local.SensorReadingDao
import com.eldenix.app.data.local.SessionDao
import com.eldenix.app.data.local.WordDao
import com.eldenix.app.data.remote.ArtGenerationRequest
import com.eldenix.app.data.remote.BackupRequest
import com.eldenix.app.data.remote.ChatRequest
import com.eldenix.app.data.remote.SpecterApi
import com.eldenix.app.domain.model.AnalysisProgress
import com.eldenix.app.domain.model.ArtStatus
import com.eldenix.app.domain.model.ChatMessage
import com.eldenix.app.domain.model.ChatPrompt
import com.eldenix.app.domain.model.SensorReading
import com.eldenix.app.domain.model.Session
import com.eldenix.app.domain.model.SessionContext
import com.eldenix.app.domain.repository.SessionRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Implementation of SessionRepository.
 * Coordinates between remote API and local Room cache.
 */
@Singleton
class SessionRepositoryImpl @Inject constructor(
    private val api: SpecterApi,
    private val sessionDao: SessionDao,
    private val wordDao: WordDao,
    private val sensorReadingDao: SensorReadingDao
) : SessionRepository {
    
    /**
     * Emits at most two values: the first snapshot of the Room flow when it has rows, then the
     * fresh API list. For example, with three cached sessions and a failing API, collectors see
     * only those three; with an empty cache and a failing API, they see one failure.
     */
    override fun getSessions(): Flow<Result<List<Session>>> = flow {
        // Emit cached data first
        val cached = sessionDao.getAllSessions().first()
        if (cached.isNotEmpty()) {
            emit(Result.success(cached.map { it.toDomain() }))
        }
        
        // Fetch from API
        try {
            val response = api.getSessions()
            // The cache is written before the remote list is emitted, so the next call's cached
            // snapshot reflects this response. A DAO exception here lands in the catch just like a
            // network error.
            sessionDao.insertSessions(response.sessions.map { it.toEntity() })
            emit(Result.success(response.sessions))
        } catch (e: Exception) {
            // If we have cached data, don't emit failure
            if (cached.isEmpty()) {
                emit(Result.failure(e))
            }
        }
    }.flowOn(Dispatchers.IO)
    
    /**
     * Any exception, whether from the API or from the cache writes, triggers the fallback to the
     * stored session plus its stored words.
     */
    override suspend fun getSession(sessionId: String): Result<Session> = withContext(Dispatchers.IO) {
        try {
            val session = api.getSession(sessionId)
            
            // Cache in local database
            sessionDao.insertSession(session.toEntity())
            
            // Words are replaced only when the response carries a list. A null list leaves the
            // previously stored words untouched, while an empty list clears them.
            session.words?.let { words ->
                wordDao.deleteWordsForSession(sessionId)
                wordDao.insertWords(words.map { it.toEntity(sessionId) })
            }
            
            Result.success(session)
        } catch (e: Exception) {
            // Try to get from cache
            val cached = sessionDao.getSession(sessionId)
            if (cached != null) {
                val words = wordDao.getWordsForSession(sessionId)
                Result.success(cached.toDomain(words))
            } else {
                Result.failure(e)
            }
        }
    }
    
    override suspend fun deleteSession(sessionId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            api.deleteSession(sessionId)
            // The local row is removed only after the remote delete succeeds, so a failed API call
            // leaves the cached session in place.
            sessionDao.deleteSessionById(sessionId)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    override suspend fun getSessionReadings(sessionId: String): Result<List<SensorReading>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getSessionReadings(sessionId)
            
            // Cache readings locally
            sensorReadingDao.deleteReadingsForSession(sessionId)
            // Because the delete runs first, this insert fully replaces the session's readings
            // rather than merging with older ones.
            sensorReadingDao.insertReadings(response.readings.map { it.toEntity(sessionId) })
            
            Result.success(response.readings)
        } catch (e: Exception) {
            // Try cached data
            val cached = sensorReadingDao.getReadingsForSession(sessionId)
            // An empty cache counts as a miss, so a session with no cached readings returns the
            // original exception rather than an empty success.
            if (cached.isNotEmpty()) {
                Result.success(cached.map { it.toDomain() })
            } else {
                Result.failure(e)
            }
        }
    }
    
    override suspend fun triggerAnalysis(sessionId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            api.triggerAnalysis(sessionId)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Returns a cold flow: each collector starts its own polling loop against the API.
     */
    override fun getAnalysisProgress(sessionId: String): Flow<AnalysisProgress> = flow {
        try {
            // Poll for progress until analysis is complete
            var progress = api.getAnalysisProgress(sessionId)
            emit(progress)
            
            // Polling stops only on the exact strings completed or error. For statuses running,
            // running, completed, the flow emits three values over roughly two seconds.
            while (progress.status != "completed" && progress.status != "error") {
                delay(1000) // Poll every second
                progress = api.getAnalysisProgress(sessionId)
                emit(progress)
            }
        } catch (e: Exception) {
            // A thrown call ends the flow with a synthetic error progress carrying the exception
            // message, so collectors receive a terminal status rather than an exception.
            emit(AnalysisProgress(
                sessionId = sessionId,
                status = "error",
                error = e.message
            ))
        }
    }.flowOn(Dispatchers.IO)
    
    override suspend fun getContext(sessionId: String): Result<SessionContext> = withContext(Dispatchers.IO) {
        try {
            val response = api.getContext(sessionId)
            Result.success(response.context)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * The whole context object is sent as given, and only success or failure is reported back.
     */
    override suspend fun updateContext(sessionId: String, context: SessionContext): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            api.updateContext(sessionId, context)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Only the reply text is returned; neither the message nor the reply is stored locally.
     */
    override suspend fun sendChatMessage(sessionId: String, message: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val response = api.sendChatMessage(sessionId, ChatRequest(message))
            Result.success(response.response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    override suspend fun getChatHistory(sessionId: String): Result<List<ChatMessage>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getChatHistory(sessionId)
            Result.success(response.messages)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    override suspend fun clearChatHistory(sessionId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            api.clearChatHistory(sessionId)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    override suspend fun getChatPrompts(sessionId: String): Result<List<ChatPrompt>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getChatPrompts(sessionId)
            Result.success(response.prompts)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * count is passed straight into ArtGenerationRequest, and this method reports only whether the
     * start call succeeded.
     */
    override suspend fun startArtGeneration(sessionId: String, count: Int): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            api.startArtGeneration(sessionId, ArtGenerationRequest(count))
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    override suspend fun stopArtGeneration(sessionId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            api.stopArtGeneration(sessionId)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    override suspend fun getArtStatus(sessionId: String): Result<ArtStatus> = withContext(Dispatchers.IO) {
        try {
            val response = api.getArtStatus(sessionId)
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun uploadSessionFromDevice(sessionData: String): Result<String> = 
        withContext(Dispatchers.IO) {
            try {
                val response = api.uploadSession(BackupRequest(sessionData))
                // A null session_id still yields success, with an empty string substituted as the
                // value.
                Result.success(response.session_id ?: "")
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
}
