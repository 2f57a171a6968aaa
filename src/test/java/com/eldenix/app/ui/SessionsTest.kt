/*
 * Checks the sessions list in three ways. It runs the app against a stub server, applies the
 * filtered() and hasActiveFilters rules to a hand-built SessionsUiState, and drives
 * SessionsViewModel with the server first unreachable and then restored. The UI test depends on
 * order: one session is analyzed before the list loads, and each filter is cleared before the next
 * is tried. The delete is then confirmed against the server's own listing.
 */
package com.eldenix.app.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.onAllNodesWithText
import com.eldenix.app.MainActivity
import com.eldenix.app.StubServerRule
import com.eldenix.app.analyze
import com.eldenix.app.awaitMain
import com.eldenix.app.domain.model.Session
import com.eldenix.app.hasText
import com.eldenix.app.sessionRepository
import com.eldenix.app.setServerUrl
import com.eldenix.app.ui.screens.sessions.ActivityFilter
import com.eldenix.app.ui.screens.sessions.AnalysisFilter
import com.eldenix.app.ui.screens.sessions.SessionsUiState
import com.eldenix.app.ui.screens.sessions.SessionsViewModel
import com.eldenix.app.ui.screens.sessions.SortOrder
import com.eldenix.app.ui.screens.sessions.filtered
import com.eldenix.app.ui.screens.sessions.hasActiveFilters
import com.eldenix.app.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionsTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Gives the vertical position of the one node with this text; a smaller value is higher on
     * screen, so comparing two gives list order. It fails if the text matches no node or several.
     */
    private fun y(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test
    fun listsFiltersSortsDeletesAndOpensSessions() {
        // Analyzes Old Mill up front; the Analyzed and High filters below are expected to hide
        // Attic.
        stub.analyze("mill_2026_10_31")
        compose.onAllNodesWithText("Sessions")[0].performClick()
        compose.waitForText("Old Mill")
        compose.onNodeWithText("4 words · 3 anomalies").assertExists()
        // The default order puts Attic above Old Mill; the Oldest check below expects the reverse.
        assertTrue(y("Attic") < y("Old Mill"))

        compose.onNodeWithContentDescription("Filters").performClick()
        compose.onAllNodesWithText("Analyzed")[0].performClick()
        compose.waitUntil { !compose.hasText("Attic") }
        compose.onNodeWithText("Clear Filters").performClick()
        compose.onNodeWithText("High").performClick()
        compose.waitUntil { !compose.hasText("Attic") }
        compose.onNodeWithText("Clear Filters").performClick()
        compose.onNodeWithText("Oldest").performClick()
        compose.onNodeWithContentDescription("Filters").performClick()
        compose.waitUntil { compose.hasText("Attic") && y("Old Mill") < y("Attic") }

        compose.onNodeWithContentDescription("Delete Attic").performClick()
        compose.onNodeWithText("Delete").performClick()
        // Deleting needs the confirm button; the server listing is then read to prove the delete
        // went beyond the screen.
        compose.waitUntil(5_000) { !compose.hasText("Attic") }
        assertFalse(stub.get("/api/spiritbox/sessions").contains("attic"))

        compose.onNodeWithText("Old Mill").performClick()
        compose.waitForText("Words")
        compose.waitForText("HELLO")
    }

    /**
     * The fixture is built so each sort gives a different order. By start time, Beta is newest,
     * then Alpha, then Gamma. Word counts are 5, 1 and 3, and reading counts are 1, 9 and 4. Only
     * Beta has no analysis, and Gamma's activity level is upper case.
     */
    private val sessions = listOf(
        Session(id = "a", name = "Alpha", startTime = "2026-01-02", wordCount = 5, readingCount = 1, analysis = "x", activityLevel = "low"),
        Session(id = "b", name = "Beta", startTime = "2026-01-03", wordCount = 1, readingCount = 9, activityLevel = null),
        Session(id = "c", name = "Gamma", startTime = "2026-01-01", wordCount = 3, readingCount = 4, analysis = "y", activityLevel = "HIGH")
    )

    private fun ids(state: SessionsUiState) = state.filtered().sessions.map { it.id }

    @Test
    fun filterAndSortRules() {
        val state = SessionsUiState(allSessions = sessions)
        assertEquals(listOf("b", "a", "c"), ids(state))
        assertEquals(listOf("c", "a", "b"), ids(state.copy(sortOrder = SortOrder.OLDEST)))
        assertEquals(listOf("a", "c", "b"), ids(state.copy(sortOrder = SortOrder.MOST_WORDS)))
        // MOST_ANOMALIES follows readingCount here: 9, 4, 1 gives b, c, a.
        assertEquals(listOf("b", "c", "a"), ids(state.copy(sortOrder = SortOrder.MOST_ANOMALIES)))
        assertEquals(listOf("a", "c"), ids(state.copy(analysisFilter = AnalysisFilter.ANALYZED)))
        assertEquals(listOf("b"), ids(state.copy(analysisFilter = AnalysisFilter.NOT_ANALYZED)))
        // HIGH matches Gamma's "HIGH", so the level comparison ignores case; Beta's null level is
        // not matched.
        assertEquals(listOf("c"), ids(state.copy(activityFilter = ActivityFilter.HIGH)))
        // The query is trimmed and compared without case, so "  gAm " finds Gamma.
        assertEquals(listOf("c"), ids(state.copy(searchQuery = "  gAm ")))
        // Filters combine: "a" occurs in all three names, Analyzed leaves a and c, and Low leaves
        // only a.
        assertEquals(listOf("a"), ids(state.copy(searchQuery = "a", analysisFilter = AnalysisFilter.ANALYZED, activityFilter = ActivityFilter.LOW)))
        assertFalse(state.hasActiveFilters)
        // A non-default sort order alone counts as an active filter.
        assertTrue(state.copy(sortOrder = SortOrder.OLDEST).hasActiveFilters)
    }

    @Test
    fun loadAndDeleteFailuresShowErrorsAndRetryRecovers() {
        val url = stub.server.url
        setServerUrl("http://127.0.0.1:1")
        val viewModel = SessionsViewModel(sessionRepository())
        // No load call is made first, so this wait relies on the view model starting its own load
        // on construction.
        awaitMain { !viewModel.uiState.value.isLoading }
        assertNotNull(viewModel.uiState.value.error)
        assertTrue(viewModel.uiState.value.sessions.isEmpty())

        setServerUrl(url)
        viewModel.loadSessions()
        awaitMain { viewModel.uiState.value.sessions.size == 2 }
        assertEquals(null, viewModel.uiState.value.error)

        // Deleting an id the server does not have must set error and leave both sessions in the
        // list.
        viewModel.deleteSession("no_such_session")
        awaitMain { viewModel.uiState.value.error != null }
        assertEquals(2, viewModel.uiState.value.sessions.size)
    }
}
