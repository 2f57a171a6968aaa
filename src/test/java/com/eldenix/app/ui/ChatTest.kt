/*
 * Tests the Chat screen inside MainActivity, and ChatViewModel on its own, both against the server
 * stub with the attic session. The UI test sends a typed message and a prompt, then clears the
 * history and confirms that the server's history is empty as well. The view model test covers
 * blank, overlapping and failing sends.
 */
package com.eldenix.app.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import com.eldenix.app.MainActivity
import com.eldenix.app.StubServerRule
import com.eldenix.app.openAttic
import com.eldenix.app.awaitMain
import com.eldenix.app.hasText
import com.eldenix.app.sessionRepository
import com.eldenix.app.setServerUrl
import com.eldenix.app.ui.screens.chat.ChatViewModel
import com.eldenix.app.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test
    fun sendsAMessageAndAPromptThenClearsTheHistory() {
        compose.openAttic()
        compose.onNodeWithContentDescription("Chat").performClick()
        // EMF is one of the suggested prompts, so its appearance shows the prompts have loaded.
        compose.waitForText("EMF")

        compose.onNodeWithText("Message").performTextInput("Was it busy?")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitForText("Was it busy?")
        // The reply states the attic session's counts: one word and four readings.
        compose.waitForText("Session Attic holds 1 words and 4 readings", substring = true)
        compose.onNodeWithText("EMF").performClick()
        // Tapping a prompt sends it as a message. Its reply is computed from the attic session's
        // EMF readings.
        compose.waitForText("EMF averaged 0.5 mG and peaked at 0.6 mG over 4 readings.")

        compose.onNodeWithContentDescription("Clear history").performClick()
        compose.waitUntil { !compose.hasText("Was it busy?") }
        // Clearing also empties the history stored on the server, which the test reads directly.
        assertTrue(stub.get("/api/spiritbox/session/attic_2026_11_02/chat/history").contains("[]"))
    }

    @Test
    fun blankAndPendingSendsAreDroppedAndAFailedSendShowsItsError() {
        // The view model is built outside any UI, so awaitMain drives the main looper through its
        // loading.
        val viewModel = ChatViewModel(SavedStateHandle(mapOf("sessionId" to "attic_2026_11_02")), sessionRepository())
        awaitMain { !viewModel.uiState.value.isLoading }
        assertEquals(3, viewModel.uiState.value.prompts.size)
        // A whitespace-only message is dropped and adds nothing to the list.
        viewModel.sendMessage("   ")
        assertTrue(viewModel.uiState.value.messages.isEmpty())
        viewModel.sendMessage("first")
        // This message is sent while the first is still pending and is dropped. Only one user
        // message and one assistant message result.
        viewModel.sendMessage("second")
        awaitMain { !viewModel.uiState.value.isSending }
        assertEquals(listOf("user", "assistant"), viewModel.uiState.value.messages.map { it.role })

        // Pointing the URL at port 1 makes the next send fail.
        setServerUrl("http://127.0.0.1:1")
        viewModel.sendMessage("lost")
        awaitMain { viewModel.uiState.value.error != null }
        assertFalse(viewModel.uiState.value.isSending)
        // The failed user message stays in the list, and sending ends with an error set.
        assertEquals("lost", viewModel.uiState.value.messages.last().content)
        viewModel.dismissError()
        assertEquals(null, viewModel.uiState.value.error)
    }
}
