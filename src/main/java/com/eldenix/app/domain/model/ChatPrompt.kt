/*
 * Holds a serializable prompt record made of three required strings: an id, a label and the prompt
 * text.
 */
package com.eldenix.app.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class ChatPrompt(
    val id: String,
    val label: String,
    val prompt: String
)
