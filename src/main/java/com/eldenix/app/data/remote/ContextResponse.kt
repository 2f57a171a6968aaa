/*
 * Serializable wrapper that carries exactly one SessionContext under the key context.
 */
package com.eldenix.app.data.remote

import com.eldenix.app.domain.model.SessionContext
import kotlinx.serialization.Serializable

@Serializable
data class ContextResponse(
    val context: SessionContext,
)
