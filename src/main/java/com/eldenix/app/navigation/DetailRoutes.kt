/*
 * Pairs each session route pattern containing a {sessionId} placeholder with a builder that
 * substitutes a real id.
 */
package com.eldenix.app.navigation

object DetailRoutes {
    const val SESSION_DETAIL = "session/{sessionId}"
    const val GRID = "session/{sessionId}/grid"
    const val CHAT = "session/{sessionId}/chat"
    const val ART = "session/{sessionId}/art"

    /**
     * Each builder must mirror its pattern: sessionDetail("abc") gives "session/abc", which
     * matches SESSION_DETAIL.
     */
    fun sessionDetail(sessionId: String) = "session/$sessionId"
    fun grid(sessionId: String) = "session/$sessionId/grid"
    fun chat(sessionId: String) = "session/$sessionId/chat"
    fun art(sessionId: String) = "session/$sessionId/art"
}
