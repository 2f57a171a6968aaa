/*
 * Declares session operations keyed by a session id string: listing, readings, context, analysis,
 * chat and art generation. Outcomes are wrapped in Result. Only getSessions and
 * getAnalysisProgress return Flows for callers to collect; the other members are suspend functions
 * returning a single value.
 */
package com.eldenix.app.domain.repository

import com.eldenix.app.domain.model.AnalysisProgress
import com.eldenix.app.domain.model.ArtStatus
import com.eldenix.app.domain.model.ChatMessage
import com.eldenix.app.domain.model.ChatPrompt
import com.eldenix.app.domain.model.SensorReading
import com.eldenix.app.domain.model.Session
import com.eldenix.app.domain.model.SessionContext
import kotlinx.coroutines.flow.Flow

interface SessionRepository {

    fun getSessions(): Flow<Result<List<Session>>>

    suspend fun getSession(sessionId: String): Result<Session>

    suspend fun getSessionReadings(sessionId: String): Result<List<SensorReading>>

    suspend fun getContext(sessionId: String): Result<SessionContext>

    suspend fun updateContext(sessionId: String, context: SessionContext): Result<Unit>

    suspend fun deleteSession(sessionId: String): Result<Unit>

    suspend fun uploadSessionFromDevice(sessionData: String): Result<String>

    suspend fun triggerAnalysis(sessionId: String): Result<Unit>

    /**
     * Unlike getSessions, this Flow emits bare AnalysisProgress values with no Result wrapper.
     */
    fun getAnalysisProgress(sessionId: String): Flow<AnalysisProgress>

    suspend fun getChatHistory(sessionId: String): Result<List<ChatMessage>>

    suspend fun getChatPrompts(sessionId: String): Result<List<ChatPrompt>>

    suspend fun sendChatMessage(sessionId: String, message: String): Result<String>

    suspend fun clearChatHistory(sessionId: String): Result<Unit>

    /**
     * Overrides inherit this default of 4 and cannot redeclare it, so a caller that omits count
     * always gets 4.
     */
    suspend fun startArtGeneration(sessionId: String, count: Int = 4): Result<Unit>

    suspend fun getArtStatus(sessionId: String): Result<ArtStatus>

    suspend fun stopArtGeneration(sessionId: String): Result<Unit>
}
