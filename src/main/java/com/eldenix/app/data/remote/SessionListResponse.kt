/*
 * Wraps the session list the server returns from its list endpoint.
 */
package com.eldenix.app.data.remote

import com.eldenix.app.domain.model.Session
import kotlinx.serialization.Serializable

@Serializable data class SessionListResponse(val sessions: List<Session>)
