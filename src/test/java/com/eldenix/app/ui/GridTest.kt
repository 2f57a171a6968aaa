/*
 * Tests the Grid screen's playback of a session's sensor readings as a colored grid,
 * GridAlgorithm's color math, and GridViewModel's limits on index and speed. The UI test renders
 * the attic session and draws the window to a bitmap. It compares the center pixel of three cells
 * with calculateSensorColorForCell for the first reading, then steps, seeks and plays through the
 * four readings. NATIVE graphics mode makes view drawing produce real pixels.
 */
package com.eldenix.app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.SavedStateHandle
import com.eldenix.app.MainActivity
import com.eldenix.app.StubServerRule
import com.eldenix.app.openAttic
import com.eldenix.app.awaitMain
import com.eldenix.app.domain.model.SensorReading
import com.eldenix.app.sessionRepository
import com.eldenix.app.ui.screens.grid.GridAlgorithm
import com.eldenix.app.ui.screens.grid.GridViewModel
import com.eldenix.app.ui.screens.grid.PlaybackState
import com.eldenix.app.waitForText
import java.time.Duration
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GridTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * These values must match the first reading in attic.json, because the pixel check compares
     * drawn cells with colors computed from this object.
     */
    private val firstReading = SensorReading(
        timestamp = "2026-11-02T22:00:00.000Z", timestampMs = 1793656800000, emfMagnitude = 0.52f,
        temperature = 70.1f, humidity = 40f, pressure = 1015f, proximity = 3.9f
    )

    @Test
    fun playsTheReadingsBackAsTheColourGrid() {
        compose.openAttic()
        compose.onNodeWithContentDescription("Grid").performClick()
        compose.waitForText("1 / 4")
        compose.onNodeWithText("22:00:00").assertExists()

        val bounds = compose.onNodeWithTag("grid").fetchSemanticsNode().boundsInRoot
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The grid's bounds are split evenly into cells. The center of cell n lies at column n mod
        // GRID_COLS and row n div GRID_COLS, plus half a cell each way.
        val cellWidth = bounds.width / GridAlgorithm.GRID_COLS
        val cellHeight = bounds.height / GridAlgorithm.GRID_ROWS
        // Cells 0, 100 and the last cell sample the start, the inside and the end of the grid.
        for (cell in listOf(0, 100, GridAlgorithm.GRID_TOTAL - 1)) {
            val x = bounds.left + (cell % GridAlgorithm.GRID_COLS + 0.5f) * cellWidth
            val y = bounds.top + (cell / GridAlgorithm.GRID_COLS + 0.5f) * cellHeight
            val expected = GridAlgorithm.calculateSensorColorForCell(cell, firstReading)
            val actual = Color(bitmap.getPixel(x.toInt(), y.toInt()))
            // Only red and blue are compared, each within 0.02 of a channel's full range.
            assertTrue("cell $cell: $actual vs $expected", abs(actual.red - expected.red) < 0.02f && abs(actual.blue - expected.blue) < 0.02f)
        }

        compose.onNodeWithContentDescription("Step forward").performClick()
        compose.waitForText("2 / 4")
        // Setting the seek bar to 1 jumps to the last reading.
        compose.onNodeWithTag("seek").performSemanticsAction(SemanticsActions.SetProgress) { it(1f) }
        compose.waitForText("4 / 4")
        compose.onNodeWithContentDescription("Step back").performClick()
        compose.waitForText("3 / 4")
        compose.onNodeWithContentDescription("Play").performClick()
        compose.onNodeWithContentDescription("Pause").assertExists()
        // Playback starts at 3 of 4. Once the clock has moved 250 ms it shows 1 of 4, so it wraps
        // past the end instead of stopping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        compose.waitForText("1 / 4")
        compose.onNodeWithContentDescription("Stop").performClick()
        compose.onNodeWithContentDescription("Play").assertExists()
    }

    @Test
    fun gridAlgorithmRules() {
        // fastSin takes a byte-sized angle: 0 gives the midpoint 128, 64 gives the peak 255, and
        // 192 gives 0.
        assertEquals(128, GridAlgorithm.fastSin(0))
        assertEquals(255, GridAlgorithm.fastSin(64))
        assertEquals(0, GridAlgorithm.fastSin(192))
        // Angles wrap modulo 256, including negative ones, so -1 acts as 255.
        assertEquals(GridAlgorithm.fastSin(5), GridAlgorithm.fastSin(256 + 5))
        assertEquals(GridAlgorithm.fastSin(255), GridAlgorithm.fastSin(-1))

        // Zero saturation gives gray at the value level. Hue is in degrees, so 0 is red, 120 is
        // green, and 370 wraps to 10.
        assertEquals(Triple(90, 90, 90), GridAlgorithm.hsvToRgb(200, 0, 90))
        assertEquals(Triple(255, 0, 0), GridAlgorithm.hsvToRgb(0, 255, 255))
        assertEquals(Triple(0, 255, 0), GridAlgorithm.hsvToRgb(120, 255, 255))
        assertEquals(GridAlgorithm.hsvToRgb(10, 200, 200), GridAlgorithm.hsvToRgb(370, 200, 200))

        // With every scaled sensor value at zero, cell 0 has flow 128: hue 128 plus 36 per EMF digit.
        val zero = SensorReading(temperature = 50f, humidity = 20f, proximity = 4f)
        // With no EMF digit, the cell's color is the inverse of the HSV result, each channel being
        // 255 minus its value.
        val (r, g, b) = GridAlgorithm.hsvToRgb(128, 217, 197)
        assertEquals(Color(255 - r, 255 - g, 255 - b), GridAlgorithm.calculateSensorColorForCell(0, zero))
        // EMF 0.05 gives a digit of 5, which adds 5 times 36 to the hue, and the result is not
        // inverted.
        val (r5, g5, b5) = GridAlgorithm.hsvToRgb(128 + 5 * 36, 217, 197)
        assertEquals(Color(r5, g5, b5), GridAlgorithm.calculateSensorColorForCell(0, zero.copy(emfMagnitude = 0.05f)))
        // One color per cell.
        assertEquals(GridAlgorithm.GRID_TOTAL, GridAlgorithm.generateGridColors(zero).size)

        // blendColors weights the first color by the given amount out of 255: 255 gives the first
        // color alone, and 0 gives the second.
        assertEquals(Color.White.toArgb(), GridAlgorithm.blendColors(Color.White, Color.Black, 255).toArgb())
        assertEquals(Color.Black.toArgb(), GridAlgorithm.blendColors(Color.White, Color.Black, 0).toArgb())
        // With no amount given, white over black gives red 200/255, so the default weight is 200.
        assertEquals(200f / 255f, GridAlgorithm.blendColors(Color.White, Color.Black).red, 0.01f)
    }

    @Test
    fun viewModelKeepsPlaybackWithinBounds() {
        val viewModel = GridViewModel(sessionRepository(), SavedStateHandle(mapOf("sessionId" to "attic_2026_11_02")))
        awaitMain { viewModel.uiState.value.sessionName != null }
        // Speed is clamped to the range 0.25 through 4.
        viewModel.setPlaybackSpeed(10f)
        assertEquals(4f, viewModel.uiState.value.playbackSpeed)
        viewModel.setPlaybackSpeed(0.1f)
        assertEquals(0.25f, viewModel.uiState.value.playbackSpeed)
        // The index stays between 0 and the last reading, which is 3 for attic's four readings.
        // Stepping back at 0 stays at 0, seekTo(2f) past the end lands on 3, and a negative index
        // goes to 0.
        viewModel.stepBackward()
        assertEquals(0, viewModel.uiState.value.currentIndex)
        viewModel.seekTo(2f)
        assertEquals(3, viewModel.uiState.value.currentIndex)
        viewModel.stepForward()
        assertEquals(3, viewModel.uiState.value.currentIndex)
        viewModel.seekToIndex(-5)
        assertEquals(0, viewModel.uiState.value.currentIndex)

        // Adds a session with no readings to the running stub.
        stub.server.addSessionFile("""{"id":"empty","name":"Empty"}""")
        val empty = GridViewModel(sessionRepository(), SavedStateHandle(mapOf("sessionId" to "empty")))
        awaitMain { !empty.uiState.value.isLoading }
        // A session without readings reports an error, and play leaves playback stopped.
        assertEquals("No readings in this session", empty.uiState.value.errorMessage)
        empty.play()
        assertEquals(PlaybackState.STOPPED, empty.uiState.value.playbackState)
        // With no sessionId, the error is already set right after construction, without waiting
        // for the looper.
        assertEquals("No session ID provided", GridViewModel(sessionRepository(), SavedStateHandle()).uiState.value.errorMessage)
    }
}
