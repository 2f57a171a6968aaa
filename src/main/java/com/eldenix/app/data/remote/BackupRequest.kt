/*
 * Holds one session_data string, serialized by kotlinx.serialization under that exact key.
 */
package com.eldenix.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BackupRequest(val session_data: String)
