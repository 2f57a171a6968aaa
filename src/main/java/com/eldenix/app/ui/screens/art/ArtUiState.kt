/*
 * Immutable snapshot of image generation progress; the defaults describe loading with nothing
 * generated and no error.
 */
package com.eldenix.app.ui.screens.art

data class ArtUiState(
    val state: GenerationState = GenerationState.IDLE,
    val imagesGenerated: Int = 0,
    val totalImages: Int = 0,
    val images: List<String> = emptyList(),
    val currentImageIndex: Int = 0,
    val error: String? = null,
    val isLoading: Boolean = true
)
