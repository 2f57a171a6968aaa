/*
 * Launches MainActivity under Robolectric against the server stub and walks the three bottom tabs,
 * checking that each tab shows its own screen. It also checks that the Sessions list is filled
 * from the stub's two session files. The stub rule runs outside the compose rule, so the server
 * and the URL setting exist before the activity starts.
 */
package com.eldenix.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test
    fun startsWithTheThreeTabsAndShowsServerDataThroughTheGraph() {
        // Checks that the running application is SpecterApplication and not a default Application.
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is SpecterApplication)
        compose.onNodeWithText("Device").assertExists()
        compose.onNodeWithText("Settings").performClick()
        compose.waitForText("Server URL")
        compose.onNodeWithText("Sessions").performClick()
        // Session names arrive from the server after the tab opens, so the test waits for them
        // instead of asserting at once.
        compose.waitForText("Old Mill")
        compose.onNodeWithText("Attic").assertExists()
        compose.onNodeWithText("Device").performClick()
        compose.waitForText("Find SPECTER devices")
    }
}
