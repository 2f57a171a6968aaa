package com.eldenix.app.ui.screens.grid

/**
 * Playback state enum
 */
enum class PlaybackState {
    /**
     * togglePlayPause handles every constant, so a new state needs a branch there.
     */
    STOPPED,
    PLAYING,
    PAUSED
}
