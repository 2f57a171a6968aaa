/*
 * Requires status; session_id and message fall back to null when the input omits them.
 */
package com.eldenix.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BackupResponse(val status: String, val session_id: String? = null, val message: String? = null)
