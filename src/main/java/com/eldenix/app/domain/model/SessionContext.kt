/*
 * Holds four optional text fields describing a session, each defaulting to null.
 */
package com.eldenix.app.domain.model

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input fall back to their null defaults.
 */
@Serializable
data class SessionContext(
    val location: String? = null,
    val intent: String? = null,
    val investigators: String? = null,
    val notes: String? = null,
)
