/*
 * Holds one session's AI-art screen state in a StateFlow that is filled from repository status
 * lookups. Construction loads the status once. When the server reports "generating", or after a
 * start request succeeds, a single polling coroutine fetches the status every two seconds.
 * updateFromStatus maps each result into the UI state until the status is no longer "generating".
 * Stop, refresh, image selection and error dismissal all change the same state. pollingJob is the
 * shared handle that startPolling, stopPolling and onCleared use to replace or cancel the loop.
 */
package com.eldenix.app.ui.screens.art

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eldenix.app.domain.model.ArtStatus
import com.eldenix.app.domain.repository.SessionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ArtViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val sessionRepository: SessionRepository
) : ViewModel() {

    /**
     * Read from the navigation arguments, and checkNotNull throws IllegalStateException during
     * construction if the value is absent.
     */
    private val sessionId: String = checkNotNull(savedStateHandle["sessionId"])

    private val _uiState = MutableStateFlow(ArtUiState())
    val uiState: StateFlow<ArtUiState> = _uiState.asStateFlow()

    /**
     * Handle to the active polling loop, or null when no loop runs; startPolling always cancels it
     * before launching a new one.
     */
    private var pollingJob: Job? = null

    init {
        loadArtStatus()
    }

    /**
     * Load current art status
     */
    private fun loadArtStatus() {
        viewModelScope.launch {
            // Clears any earlier error so a refresh starts from a clean state.
            _uiState.update { it.copy(isLoading = true, error = null) }

            sessionRepository.getArtStatus(sessionId)
                .onSuccess { status ->
                    updateFromStatus(status)
                    _uiState.update { it.copy(isLoading = false) }

                    // If still generating, start polling
                    if (status.status == "generating") {
                        startPolling()
                    }
                }
                .onFailure {
                    // A failed lookup shows the empty state without an error
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            state = GenerationState.IDLE,
                            error = null
                        )
                    }
                }
        }
    }

    /**
     * Start AI art generation
     */
    fun startGeneration(count: Int = 4) {
        viewModelScope.launch {
            // Resets the state before the request is sent, so the screen shows progress at once;
            // for example, count 4 shows 0 of 4 with no images.
            _uiState.update {
                it.copy(
                    state = GenerationState.GENERATING,
                    imagesGenerated = 0,
                    totalImages = count,
                    images = emptyList(),
                    error = null
                )
            }

            sessionRepository.startArtGeneration(sessionId, count)
                .onSuccess {
                    // Start polling for status updates
                    startPolling()
                }
                .onFailure { error ->
                    _uiState.update {
                        // Falls back to a fixed text when the throwable carries no message.
                        it.copy(
                            state = GenerationState.ERROR,
                            error = error.message ?: "Failed to start generation"
                        )
                    }
                }
        }
    }

    /**
     * Stop generation
     */
    fun stopGeneration() {
        viewModelScope.launch {
            sessionRepository.stopArtGeneration(sessionId)
                .onSuccess {
                    stopPolling()
                    _uiState.update {
                        // Images already received decide the final state: two delivered images
                        // give COMPLETED, none gives IDLE.
                        it.copy(
                            state = if (it.images.isEmpty()) GenerationState.IDLE
                            else GenerationState.COMPLETED
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(error = error.message) }
                }
        }
    }

    /**
     * Start polling for generation progress
     * Polls every 2 seconds while generating
     */
    private fun startPolling() {
        // Cancelling first keeps repeated calls, such as a refresh during generation, from
        // stacking parallel loops.
        stopPolling()
        pollingJob = viewModelScope.launch {
            while (true) {
                // The wait comes before each fetch, so the first poll happens two seconds after
                // polling starts.
                delay(2000) // 2 second interval

                val result = sessionRepository.getArtStatus(sessionId)

                result.onSuccess { status ->
                    updateFromStatus(status)

                    // Stop polling when generation is no longer running
                    if (status.status != "generating") {
                        // This cancels the job the loop runs in, and the cancellation takes effect
                        // at the next delay, which ends the loop.
                        stopPolling()
                    }
                }
                // Silently continue polling on error
            }
        }
    }

    private fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    private fun updateFromStatus(status: ArtStatus) {
        // Any status string not listed here, including an unexpected one, maps to IDLE.
        val genState = when (status.status) {
            "generating" -> GenerationState.GENERATING
            "completed" -> GenerationState.COMPLETED
            "error" -> GenerationState.ERROR
            else -> GenerationState.IDLE
        }

        _uiState.update {
            it.copy(
                state = genState,
                imagesGenerated = status.imagesGenerated,
                totalImages = status.totalImages,
                images = status.images,
                currentImageIndex = if (status.images.isNotEmpty() &&
                    it.currentImageIndex >= status.images.size) {
                    // Clamps the selection to the last image; for example, index 5 with 3 images
                    // becomes 2. An empty list leaves the index unchanged.
                    status.images.size - 1
                } else it.currentImageIndex,
                error = status.error
            )
        }
    }

    /**
     * Select the image at the given index
     */
    fun setCurrentImageIndex(index: Int) {
        // The index is stored as given; updateFromStatus later lowers it only if it exceeds the
        // last image.
        _uiState.update { it.copy(currentImageIndex = index) }
    }

    /**
     * Dismiss error
     */
    fun dismissError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Refresh art status
     */
    fun refresh() {
        // Runs the full load again, which restarts polling if the status is still "generating".
        loadArtStatus()
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels the loop and clears the handle when the ViewModel is destroyed.
        stopPolling()
    }
}
