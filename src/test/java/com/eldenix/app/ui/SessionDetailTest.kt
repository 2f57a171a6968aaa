/*
 * Drives the session detail screen against a stub server in two ways. The first test uses
 * MainActivity to walk the Stats, Analysis and Context tabs of the Attic session. The second calls
 * SessionDetailViewModel directly and reads its uiState and the repository after each step. The UI
 * test checks that a saved location comes back after leaving and reopening the session. The direct
 * test checks how blank fields are stored and how failures set and clear the error fields.
 */
package com.eldenix.app.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import com.eldenix.app.MainActivity
import com.eldenix.app.StubServerRule
import com.eldenix.app.openAttic
import com.eldenix.app.awaitMain
import com.eldenix.app.sessionRepository
import com.eldenix.app.setServerUrl
import com.eldenix.app.ui.screens.detail.SessionDetailViewModel
import com.eldenix.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionDetailTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The stub rule is outermost, so its server is running before the activity launches and is
     * torn down only after the activity rule finishes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test
    fun readsWordsAndStatsRunsAnalysisAndSavesContext() {
        compose.openAttic()
        compose.onNodeWithText("Stats").performClick()
        compose.onNodeWithText("0.5 mG").assertExists()
        compose.onNodeWithText("0").assertExists()

        compose.onNodeWithText("Analysis").performClick()
        compose.onNodeWithText("Run Analysis").performClick()
        compose.waitForText("%", substring = true)
        // The percent wait above catches analysis progress first; the final result is then given
        // up to 20 seconds to appear.
        compose.waitForText("Activity level: low", timeoutMillis = 20_000)
        compose.onNodeWithText("Quality score: 30").assertExists()

        compose.onNodeWithText("Context").performClick()
        compose.onNodeWithText("Location").performTextInput("North gable")
        compose.onNodeWithText("Save Context").performClick()
        compose.waitForText("Context saved")
        compose.onNodeWithText("Notes").performTextInput("draught")
        // Typing into Notes after a save must remove the Context saved message, so an edited form
        // is no longer shown as saved.
        compose.waitUntil { compose.onAllNodesWithText("Context saved").fetchSemanticsNodes().isEmpty() }

        compose.onNodeWithContentDescription("Back").performClick()
        compose.openAttic()
        compose.onNodeWithText("Context").performClick()
        compose.onNodeWithText("North gable").assertExists()
    }

    @Test
    fun blankContextFieldsAreSentAsNullAndAnalysisFailureIsShown() {
        val repository = sessionRepository()
        // The session is picked by the sessionId entry of the SavedStateHandle.
        val viewModel = SessionDetailViewModel(SavedStateHandle(mapOf("sessionId" to "attic_2026_11_02")), repository)
        awaitMain { viewModel.uiState.value.session != null }
        // A whitespace-only location is expected to reach the repository as null, while non-blank
        // notes are kept as typed.
        viewModel.updateContextLocation("   ")
        viewModel.updateContextNotes("cold")
        viewModel.saveContext()
        awaitMain { viewModel.uiState.value.contextSaved }
        val saved = runBlocking { repository.getContext("attic_2026_11_02").getOrThrow() }
        assertEquals(null, saved.location)
        assertEquals("cold", saved.notes)

        // Pointing at port 1 after the session has loaded makes the following server calls fail;
        // analysis must end with an error and isAnalyzing back to false.
        setServerUrl("http://127.0.0.1:1")
        viewModel.triggerAnalysis()
        awaitMain { viewModel.uiState.value.analysisError != null }
        assertFalse(viewModel.uiState.value.isAnalyzing)
        viewModel.clearError()
        assertEquals(null, viewModel.uiState.value.analysisError)
        // A failing save sets the general error, not analysisError, and leaves neither the saving
        // flag nor contextSaved set.
        viewModel.saveContext()
        awaitMain { viewModel.uiState.value.error != null }
        assertTrue(!viewModel.uiState.value.isSavingContext && !viewModel.uiState.value.contextSaved)
    }
}
