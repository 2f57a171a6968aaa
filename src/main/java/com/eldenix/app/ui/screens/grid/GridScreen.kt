package com.eldenix.app.ui.screens.grid

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.eldenix.app.ui.components.BackTopBar
import com.eldenix.app.ui.theme.primary
import com.eldenix.app.ui.theme.statusRed

private val speeds = listOf(0.25f, 0.5f, 1f, 2f, 4f)

@Composable
fun GridScreen(
    sessionId: String,
    onBack: () -> Unit,
    viewModel: GridViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsState()

    Column(modifier = Modifier.fillMaxSize()) {
        BackTopBar(title = state.sessionName ?: sessionId, onBack = onBack)
        if (state.isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = primary) }
            return@Column
        }
        state.errorMessage?.let { Text(it, color = statusRed, modifier = Modifier.padding(16.dp)) }
        if (state.readings.isEmpty()) return@Column

        ColorGrid(state)
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(state.durationInfo)
            Text(state.currentTimestamp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Slider(
            value = state.progress,
            onValueChange = { viewModel.seekTo(it) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).testTag("seek")
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { viewModel.stepBackward() }) {
                Icon(Icons.Default.SkipPrevious, contentDescription = "Step back")
            }
            IconButton(onClick = { viewModel.togglePlayPause() }) {
                if (state.playbackState == PlaybackState.PLAYING) {
                    Icon(Icons.Default.Pause, contentDescription = "Pause")
                } else {
                    Icon(Icons.Default.PlayArrow, contentDescription = "Play")
                }
            }
            IconButton(onClick = { viewModel.stop() }) {
                Icon(Icons.Default.Stop, contentDescription = "Stop")
            }
            IconButton(onClick = { viewModel.stepForward() }) {
                Icon(Icons.Default.SkipNext, contentDescription = "Step forward")
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            speeds.forEach { speed ->
                FilterChip(
                    selected = state.playbackSpeed == speed,
                    onClick = { viewModel.setPlaybackSpeed(speed) },
                    label = { Text("${speed}x") }
                )
            }
        }
    }
}

/**
 * Draws the current reading's 48 x 27 cells, each blended with the frame drawn before it.
 */
@Composable
private fun ColorGrid(state: GridUiState) {
    val previous = remember { arrayOfNulls<List<Color>>(1) }
    val reading = state.currentReading
    val colors = remember(reading) {
        val fresh = reading?.let { GridAlgorithm.generateGridColors(it) }.orEmpty()
        val old = previous[0]
        val blended = if (old != null && old.size == fresh.size) {
            fresh.zip(old) { new, last -> GridAlgorithm.blendColors(new, last) }
        } else fresh
        blended.also { previous[0] = it }
    }
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .aspectRatio(GridAlgorithm.GRID_COLS.toFloat() / GridAlgorithm.GRID_ROWS)
            .testTag("grid")
    ) {
        val cellWidth = size.width / GridAlgorithm.GRID_COLS
        val cellHeight = size.height / GridAlgorithm.GRID_ROWS
        colors.forEachIndexed { index, color ->
            drawRect(
                color = color,
                topLeft = Offset(index % GridAlgorithm.GRID_COLS * cellWidth, index / GridAlgorithm.GRID_COLS * cellHeight),
                size = Size(cellWidth, cellHeight)
            )
        }
    }
}
