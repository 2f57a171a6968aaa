/*
 * Tests the Art screen end to end through MainActivity, checks the base64ToBitmap decoder, and
 * checks how ArtViewModel maps the server's art status to GenerationState. The UI test opens the
 * attic session, starts a four-image generation on the server stub, stops it after two images,
 * then selects and saves one image. NATIVE graphics mode makes Bitmap compression and decoding
 * work on real image data, which the decoder test needs to build its PNG.
 */
package com.eldenix.app.ui

import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import com.eldenix.app.MainActivity
import com.eldenix.app.StubServerRule
import com.eldenix.app.openAttic
import com.eldenix.app.awaitMain
import com.eldenix.app.hasText
import com.eldenix.app.domain.model.ArtStatus
import com.eldenix.app.domain.repository.SessionRepository
import com.eldenix.app.sessionRepository
import com.eldenix.app.ui.screens.art.ArtViewModel
import com.eldenix.app.ui.screens.art.GenerationState
import com.eldenix.app.ui.screens.art.base64ToBitmap
import com.eldenix.app.waitForText
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArtTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The stub rule is outermost, so its server and URL setting are ready when the activity
     * launches.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    // Polling waits on the main looper's clock, so the clock is moved on while waiting.
    private fun waitPolling(text: String) = compose.waitUntil(10_000) {
        // Each check advances the main looper by 500 ms before looking for the text. The image
        // count can therefore only move forward as fast as the test drives the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        compose.hasText(text)
    }

    @Test
    fun generatesStopsSelectsAndSavesImages() {
        compose.openAttic()
        compose.onNodeWithContentDescription("Art").performClick()
        compose.waitForText("No images yet")
        compose.onNodeWithText("Generate").performClick()
        // Right after the click, the screen shows zero of four. Later counts appear only through
        // polling.
        compose.waitForText("Generating 0 of 4")
        waitPolling("Generating 1 of 4")
        waitPolling("Generating 2 of 4")
        // Stopping after two images keeps the generated images on screen, with a NEW badge
        // present.
        compose.onNodeWithText("Stop").performClick()
        compose.waitForText("Generate")
        compose.onNodeWithContentDescription("Generated art 1").assertExists()
        compose.onNodeWithText("NEW").assertExists()

        // Tapping an image selects it. This brings up a selected-image view and a Save action.
        compose.onNodeWithContentDescription("Generated art 1").performClick()
        compose.waitUntil { compose.onAllNodesWithText("Save").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Selected art 1").assertExists()
        compose.onNodeWithText("Save").performClick()
        // The save reports success through a toast, and Robolectric records that toast for the
        // test to read.
        compose.waitUntil { ShadowToast.getTextOfLatestToast() == "Saved to Pictures" }
    }

    @Test
    fun base64ToBitmapDecodesImagesWithOrWithoutPrefix() {
        // Builds a real 3 by 2 PNG in memory to feed the decoder.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val base64 = Base64.encodeToString(png, Base64.NO_WRAP)
        assertEquals(3, base64ToBitmap(base64)!!.width)
        // The same data still decodes when a data URL prefix comes in front of it.
        assertEquals(2, base64ToBitmap("data:image/png;base64,$base64")!!.height)
        // Text that is not base64, and base64 that is not an image, both return null instead of
        // throwing.
        assertNull(base64ToBitmap("not base64 at all!"))
        assertNull(base64ToBitmap(Base64.encodeToString("hello".toByteArray(), Base64.NO_WRAP)))
    }

    @Test
    fun statusMapsToGenerationState() {
        // A real repository supplies every method. Each case below overrides only getArtStatus, by
        // delegation.
        val real = sessionRepository()
        val cases = mapOf(
            "completed" to GenerationState.COMPLETED,
            "error" to GenerationState.ERROR,
            "queued" to GenerationState.IDLE
        )
        for ((status, expected) in cases) {
            val repository = object : SessionRepository by real {
                override suspend fun getArtStatus(sessionId: String) =
                    Result.success(ArtStatus(status, imagesGenerated = 2, totalImages = 3, images = listOf("a", "b"), error = "e-$status"))
            }
            val viewModel = ArtViewModel(SavedStateHandle(mapOf("sessionId" to "attic_2026_11_02")), repository)
            // The view model loads status on creation. awaitMain runs the main looper until
            // loading ends.
            awaitMain { !viewModel.uiState.value.isLoading }
            val state = viewModel.uiState.value
            assertEquals(expected, state.state)
            // Image counts and the image list pass through unchanged, whatever the status.
            assertEquals(listOf(2, 3, 2), listOf(state.imagesGenerated, state.totalImages, state.images.size))
            // The server's error text is kept for every status, not only for error.
            assertEquals("e-$status", state.error)
        }
        val failing = object : SessionRepository by real {
            // This case makes the status read itself fail instead of returning a status.
            override suspend fun getArtStatus(sessionId: String) = Result.failure<ArtStatus>(IllegalStateException("down"))
        }
        val viewModel = ArtViewModel(SavedStateHandle(mapOf("sessionId" to "attic_2026_11_02")), failing)
        awaitMain { !viewModel.uiState.value.isLoading }
        // A failed status read leaves the screen idle and sets no error.
        assertEquals(GenerationState.IDLE, viewModel.uiState.value.state)
        assertNull(viewModel.uiState.value.error)
    }
}
