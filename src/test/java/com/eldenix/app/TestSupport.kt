package com.eldenix.app

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.eldenix.app.data.local.SettingsDataStore
import com.eldenix.stubs.SpecterServerStub
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

fun sessionFile(name: String): String =
    requireNotNull(StubServerRule::class.java.getResource("/sessions/$name")).readText()

/**
 * Starts the stand-in server on a loopback port with the two test sessions and points the app's
 * Server URL setting at it, before the activity starts.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: SpecterServerStub

    override fun before() {
        server = SpecterServerStub(sessionFiles = listOf(sessionFile("mill.json"), sessionFile("attic.json"))).start()
        runBlocking { SettingsDataStore(ApplicationProvider.getApplicationContext()).setServerUrl(server.url) }
    }

    override fun after() = server.stop()

    fun post(path: String): Int {
        val connection = URL(server.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("{}".toByteArray()) }
        return connection.responseCode
    }

    fun get(path: String): String = URL(server.url + path).readText()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

fun SemanticsNodeInteractionsProvider.hasText(text: String) =
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
