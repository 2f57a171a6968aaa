/*
 * Tests settings both in the running app and through a SettingsViewModel built by hand from a
 * SettingsRepositoryImpl and an UpdateManager whose feed URL each test picks. The UI test runs in
 * a fixed order. First the Light theme is chosen and checked by the pixels of a drawn summary.
 * Then the server URL is edited, saved and tested. Finally the activity content is swapped for a
 * SettingsScreen on the hand-built view model to check for, download and hand off an update.
 * Persisted values are read back from SettingsDataStore.
 */
package com.eldenix.app.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import com.eldenix.app.MainActivity
import com.eldenix.app.StubServerRule
import com.eldenix.app.analyze
import com.eldenix.app.awaitMain
import com.eldenix.app.data.local.SettingsDataStore
import com.eldenix.app.data.repository.SettingsRepositoryImpl
import com.eldenix.app.data.update.UpdateInfo
import com.eldenix.app.data.update.UpdateManager
import com.eldenix.app.data.update.UpdateState
import com.eldenix.app.hasText
import com.eldenix.app.openAttic
import androidx.compose.ui.test.hasText
import com.eldenix.app.setServerUrl
import com.eldenix.app.ui.screens.settings.SettingsScreen
import com.eldenix.app.ui.screens.settings.SettingsViewModel
import com.eldenix.app.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Both are getters, so each use makes a new SettingsDataStore over the application context.
     */
    private val store get() = SettingsDataStore(context)

    private fun viewModel(feed: String) = SettingsViewModel(SettingsRepositoryImpl(store), UpdateManager(context, feed))

    /**
     * Native graphics mode makes decorView.draw produce real pixels, which the ink check below
     * reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun savesTestsThemesAndInstallsAnUpdate() {
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Light").performClick()
        // Waits until the Light option is shown as selected; the stored theme must then be the
        // lowercase "light".
        compose.waitUntil { compose.onAllNodes(isSelected() and hasText("Light")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("light", runBlocking { store.theme.first() })
        // The analysis summary, drawn on the Light page, has dark ink.
        stub.analyze("attic_2026_11_02")
        compose.openAttic()
        compose.onNodeWithText("Analysis").performClick()
        compose.waitForText("words and", substring = true)
        val bounds = compose.onNodeWithText("words and", substring = true).fetchSemanticsNode().boundsInWindow
        val decorView = compose.activity.window.decorView
        val window = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { decorView.draw(Canvas(window)) }
        // Looks for any pixel inside the text bounds whose red, green and blue sum below 200 out
        // of a possible 765. Black (0, 0, 0) sums to 0 and counts; mid grey (128, 128, 128) sums
        // to 384 and does not.
        val ink = (bounds.left.toInt() until bounds.right.toInt()).any { x ->
            (bounds.top.toInt() until bounds.bottom.toInt()).any { y -> window.getPixel(x, y).let { Color.red(it) + Color.green(it) + Color.blue(it) < 200 } }
        }
        assertTrue(ink)
        // Writes the theme straight to the store rather than through the screen.
        runBlocking { store.setTheme("dark") }
        compose.onNodeWithContentDescription("Back").performClick()

        setServerUrl("http://127.0.0.1:1")
        compose.onNodeWithText("Settings").performClick()
        // The URL set before opening Settings must appear in the field, so the screen shows the
        // saved value when it opens.
        compose.waitForText("http://127.0.0.1:1")
        compose.onNodeWithText("Server URL").performTextClearance()
        compose.onNodeWithText("Server URL").performTextInput(stub.server.url)
        compose.waitForText("Unsaved changes")
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil { !compose.hasText("Unsaved changes") }
        awaitMain { runBlocking { store.serverUrl.first() } == stub.server.url }
        compose.onNodeWithText("Test Connection").performClick()
        compose.waitForText("Connected")
        compose.onNodeWithText("Server URL").performTextClearance()
        compose.onNodeWithText("Server URL").performTextInput("http://127.0.0.1:1")
        // The saved URL is the stub's and would connect, so Failed shows that Test Connection uses
        // the unsaved field text.
        compose.onNodeWithText("Test Connection").performClick()
        compose.waitForText("Failed")

        val viewModel = viewModel(stub.server.url + "/version.json")
        // Replaces the activity's content so the screen runs on a view model whose feed is the
        // stub's version.json.
        compose.runOnUiThread { compose.activity.setContent { SettingsScreen(viewModel = viewModel) } }
        compose.onNodeWithText("Version 1.0.1").assertExists()
        compose.onNodeWithText("Check for Updates").performClick()
        compose.waitForText("Version 1.0.2 available")
        compose.onNodeWithText("Download").performClick()
        compose.waitForText("Update downloaded")
        // Robolectric records started activities instead of launching them; the recorded intent
        // must view the APK through a content URI under the app's file provider authority.
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://com.eldenix.app.fileprovider/updates/specter-1.0.2.apk", intent.data.toString())
    }

    @Test
    fun versionComparisonUnsavedChangesAndUpdateErrors() {
        // The feed points at the sessions endpoint, which is not an update document, so
        // checkForUpdate is expected to end in Error.
        val manager = UpdateManager(context, stub.server.url + "/api/spiritbox/sessions")
        // Only the higher entry counts as newer; the one matching the installed 1.0.1 shown in the
        // UI test does not.
        assertTrue(manager.isNewer(UpdateInfo(3, "1.0.2", "a.apk")))
        assertFalse(manager.isNewer(UpdateInfo(2, "1.0.1", "a.apk")))
        assertFalse(manager.isNewer(UpdateInfo(1, "1.0.0", "a.apk")))

        runBlocking { manager.checkForUpdate() }
        assertTrue(manager.state.value is UpdateState.Error)
        runBlocking { manager.downloadUpdate(UpdateInfo(3, "1.0.2", "missing.apk")) }
        assertTrue((manager.state.value as UpdateState.Error).message.contains("404"))
        runBlocking { UpdateManager(context, "http://127.0.0.1:1/version.json").apply { checkForUpdate() }.state.value }
            .let { assertTrue(it is UpdateState.Error) }

        val viewModel = viewModel(stub.server.url + "/version.json")
        awaitMain { viewModel.uiState.value.serverUrl == stub.server.url }
        // hasUnsavedChanges compares the edit with the stored URL, so typing the stored value back
        // clears it.
        viewModel.updateServerUrl("http://127.0.0.1:9")
        assertTrue(viewModel.uiState.value.hasUnsavedChanges)
        viewModel.updateServerUrl(stub.server.url)
        assertFalse(viewModel.uiState.value.hasUnsavedChanges)
        // Saving drops the trailing slash: the stored URL is expected without it, and the flag
        // clears once the save lands.
        viewModel.updateServerUrl("http://127.0.0.1:9/")
        viewModel.saveServerUrl()
        awaitMain { viewModel.uiState.value.serverUrl == "http://127.0.0.1:9" }
        assertFalse(viewModel.uiState.value.hasUnsavedChanges)
    }
}
