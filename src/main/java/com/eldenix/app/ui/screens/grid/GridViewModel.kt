package com.eldenix.app.ui.screens.grid

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eldenix.app.domain.repository.SessionRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Handles playback animation and session data loading.
 */
class GridViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    // Get sessionId from navigation arguments
    private val sessionId: String = savedStateHandle["sessionId"] ?: ""

    // UI State
    private val _uiState = MutableStateFlow(GridUiState())
    val uiState: StateFlow<GridUiState> = _uiState.asStateFlow()

    // Playback job
    private var playbackJob: Job? = null

    // Base interval between frames in ms (at 1x speed)
    private val baseIntervalMs = 100L

    /**
     * An empty sessionId skips loading entirely and shows an error instead of starting a fetch.
     */
    init {
        if (sessionId.isNotEmpty()) {
            loadSessionReadings()
        } else {
            _uiState.update {
                it.copy(
                    isLoading = false,
                    errorMessage = "No session ID provided"
                )
            }
        }
    }

    /**
     * Load session readings via SessionRepository.
     * On error, shows an error message.
     */
    private fun loadSessionReadings() {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoading = true,
                    errorMessage = null
                )
            }

            // Fetch readings from repository
            val result = sessionRepository.getSessionReadings(sessionId)

            // An empty result counts as success: readings are stored, but an error message is
            // still shown, and play() does nothing.
            result.fold(
                onSuccess = { readings ->
                    _uiState.update {
                        it.copy(
                            readings = readings,
                            isLoading = false,
                            errorMessage = if (readings.isEmpty()) {
                                "No readings in this session"
                            } else null
                        )
                    }
                },
                onFailure = { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = error.message ?: "Failed to load readings"
                        )
                    }
                }
            )

            // Also fetch session info for display name
            sessionRepository.getSession(sessionId).onSuccess { session ->
                _uiState.update {
                    // This runs after the readings fetch finishes. A failure here is ignored, so
                    // sessionName keeps its previous value.
                    it.copy(sessionName = session.name)
                }
            }
        }
    }

    /**
     * Start playback animation
     */
    fun play() {
        if (_uiState.value.readings.isEmpty()) return

        // The state is set to PLAYING before the loop starts, so setPlaybackSpeed sees it as
        // playing and restarts the loop.
        _uiState.update { it.copy(playbackState = PlaybackState.PLAYING) }
        startPlaybackLoop()
    }

    /**
     * Pause playback at current index
     */
    fun pause() {
        // Only the loop is cancelled. currentIndex stays where it is, so play() resumes from this
        // frame.
        playbackJob?.cancel()
        playbackJob = null
        _uiState.update { it.copy(playbackState = PlaybackState.PAUSED) }
    }

    /**
     * Stop playback and reset to beginning
     */
    fun stop() {
        playbackJob?.cancel()
        playbackJob = null
        _uiState.update {
            it.copy(
                playbackState = PlaybackState.STOPPED,
                currentIndex = 0
            )
        }
    }

    /**
     * Toggle play/pause
     */
    fun togglePlayPause() {
        when (_uiState.value.playbackState) {
            PlaybackState.PLAYING -> pause()
            // Both PAUSED and STOPPED resume through play(). STOPPED has already reset the index
            // to 0.
            PlaybackState.PAUSED, PlaybackState.STOPPED -> play()
        }
    }

    /**
     * Set playback speed multiplier
     */
    fun setPlaybackSpeed(speed: Float) {
        // The clamp keeps the frame interval between 25 ms (100 / 4.0) and 400 ms (100 / 0.25).
        _uiState.update { it.copy(playbackSpeed = speed.coerceIn(0.25f, 4.0f)) }

        // Restart playback with new speed if currently playing
        if (_uiState.value.playbackState == PlaybackState.PLAYING) {
            playbackJob?.cancel()
            startPlaybackLoop()
        }
    }

    /**
     * Seek to percentage position (0.0 to 1.0), converted to an index here.
     */
    fun seekTo(progress: Float) {
        val readings = _uiState.value.readings
        if (readings.isEmpty()) return

        // With 11 readings and progress 0.55, 10 * 0.55 gives 5 after truncation. Progress outside
        // 0..1 is clamped to the first or last index.
        val targetIndex = ((readings.size - 1) * progress).toInt()
            .coerceIn(0, readings.size - 1)

        _uiState.update { it.copy(currentIndex = targetIndex) }
    }

    /**
     * Set current index directly (for index-based seeking)
     */
    fun seekToIndex(index: Int) {
        val readings = _uiState.value.readings
        if (readings.isEmpty()) return

        val safeIndex = index.coerceIn(0, readings.size - 1)
        _uiState.update { it.copy(currentIndex = safeIndex) }
    }

    /**
     * Step forward one frame
     */
    fun stepForward() {
        val state = _uiState.value
        // With no readings the bound is -1, so this does nothing.
        if (state.currentIndex < state.readings.size - 1) {
            _uiState.update { it.copy(currentIndex = it.currentIndex + 1) }
        }
    }

    /**
     * Step backward one frame
     */
    fun stepBackward() {
        val state = _uiState.value
        if (state.currentIndex > 0) {
            _uiState.update { it.copy(currentIndex = it.currentIndex - 1) }
        }
    }

    /**
     * Playback loop that advances frames with speed compensation
     */
    private fun startPlaybackLoop() {
        // Cancelling the previous loop first ensures only one job ever advances the index.
        playbackJob?.cancel()
        playbackJob = viewModelScope.launch {
            // This runs until the job is cancelled by pause, stop, a speed change or onCleared.
            while (true) {
                val state = _uiState.value

                // Calculate interval based on speed
                val intervalMs = (baseIntervalMs / state.playbackSpeed).toLong()
                delay(intervalMs)

                // Re-read after the delay, the index may have been changed by seeking
                val currentState = _uiState.value
                // At the last index, or with no readings, the index wraps to 0, so playback loops
                // rather than stopping.
                if (currentState.currentIndex < currentState.readings.size - 1) {
                    _uiState.update { it.copy(currentIndex = it.currentIndex + 1) }
                } else {
                    // Reached end, loop back to start
                    _uiState.update { it.copy(currentIndex = 0) }
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        playbackJob?.cancel()
    }

}

/**
 * Helper function to format timestamp from ISO string
 */
internal fun formatTimestamp(timestamp: String): String {
    return try {
        // Extract time portion from ISO 8601 string
        val parts = timestamp.split("T")
        if (parts.size >= 2) {
            // Returns the time between "T" and the first ".", e.g. "12:34:56" from
            // "…T12:34:56.789Z". Input without "T" is returned unchanged.
            parts[1].substringBefore(".")
        } else {
            timestamp
        }
    } catch (e: Exception) {
        timestamp
    }
}
