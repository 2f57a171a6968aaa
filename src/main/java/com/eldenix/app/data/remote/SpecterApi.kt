/*
 * Declares the Retrofit HTTP endpoints for spirit box sessions; each is a suspend function whose
 * response body is decoded into its return type. Most routes are keyed by a session id put into
 * the path, with chat, context, analysis, readings and art generation under that session route.
 * Art generation has separate start, status and stop calls, and analysis has separate trigger and
 * progress calls.
 */
package com.eldenix.app.data.remote

import com.eldenix.app.domain.model.AnalysisProgress
import com.eldenix.app.domain.model.ArtStatus
import com.eldenix.app.domain.model.Session
import com.eldenix.app.domain.model.SessionContext
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface SpecterApi {

    /**
     * sessionId fills the {sessionId} path segment, and the ChatRequest is sent as the request
     * body.
     */
    @POST("api/spiritbox/session/{sessionId}/chat")
    suspend fun sendChatMessage(
        @Path("sessionId") sessionId: String,
        @Body request: ChatRequest
    ): ChatResponse

    @GET("api/spiritbox/session/{sessionId}/chat/history")
    suspend fun getChatHistory(@Path("sessionId") sessionId: String): ChatHistoryResponse

    @GET("api/spiritbox/session/{sessionId}/chat/prompts")
    suspend fun getChatPrompts(@Path("sessionId") sessionId: String): ChatPromptsResponse

    /**
     * Sent as a POST to its own clear route; only deleteSession uses DELETE on the session path.
     */
    @POST("api/spiritbox/session/{sessionId}/chat/clear")
    suspend fun clearChatHistory(@Path("sessionId") sessionId: String): MessageResponse

    @GET("api/spiritbox/session/{sessionId}/progress")
    suspend fun getAnalysisProgress(@Path("sessionId") sessionId: String): AnalysisProgress

    /**
     * The only call here with no path parameter; the server's session array arrives wrapped in
     * SessionListResponse.
     */
    @GET("api/spiritbox/sessions")
    suspend fun getSessions(): SessionListResponse

    @GET("api/spiritbox/session/{sessionId}")
    suspend fun getSession(@Path("sessionId") sessionId: String): Session

    @DELETE("api/spiritbox/session/{sessionId}")
    suspend fun deleteSession(@Path("sessionId") sessionId: String): MessageResponse

    @GET("api/spiritbox/session/{sessionId}/context")
    suspend fun getContext(@Path("sessionId") sessionId: String): ContextResponse

    /**
     * Same path as getContext, told apart only by HTTP method; the whole SessionContext is sent as
     * the body.
     */
    @POST("api/spiritbox/session/{sessionId}/context")
    suspend fun updateContext(
        @Path("sessionId") sessionId: String,
        @Body context: SessionContext
    ): ContextResponse

    @POST("api/spiritbox/session/{sessionId}/analyze")
    suspend fun triggerAnalysis(@Path("sessionId") sessionId: String): AnalyzeResponse

    @GET("api/spiritbox/session/{sessionId}/readings")
    suspend fun getSessionReadings(@Path("sessionId") sessionId: String): ReadingsResponse

    /**
     * Not keyed by a path id, so the server learns which session is backed up only from the
     * BackupRequest body.
     */
    @POST("api/spiritbox/backup")
    suspend fun uploadSession(@Body sessionData: BackupRequest): BackupResponse

    @POST("api/spiritbox/session/{sessionId}/generate-art")
    suspend fun startArtGeneration(
        @Path("sessionId") sessionId: String,
        @Body request: ArtGenerationRequest
    ): ArtGenerationResponse

    /**
     * Reads the state of the art generation started by startArtGeneration through the sibling
     * status route.
     */
    @GET("api/spiritbox/session/{sessionId}/generate-art/status")
    suspend fun getArtStatus(@Path("sessionId") sessionId: String): ArtStatus

    @POST("api/spiritbox/session/{sessionId}/generate-art/stop")
    suspend fun stopArtGeneration(@Path("sessionId") sessionId: String): MessageResponse
}
