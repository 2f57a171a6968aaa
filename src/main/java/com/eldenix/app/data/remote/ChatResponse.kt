/*
 * Serializable chat reply text; session_id is null when the decoded payload omits it.
 */
package com.eldenix.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ChatResponse(
    val response: String,
    val session_id: String? = null
)
