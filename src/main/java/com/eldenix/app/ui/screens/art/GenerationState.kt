package com.eldenix.app.ui.screens.art

/**
 * AI Art generation state
 */
enum class GenerationState {
    /**
     * Also used for failed status lookups and unrecognized status strings.
     */
    IDLE,       // Not started or no art available
    GENERATING, // Currently generating
    COMPLETED,  // Generation complete
    ERROR       // Error occurred
}
