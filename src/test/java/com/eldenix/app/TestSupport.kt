package com.eldenix.app

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/**
 * Opens the Attic session's detail from the Sessions tab, as a user does.
 */
fun ComposeTestRule.openAttic() {
    onAllNodesWithText("Sessions")[0].performClick()
    waitForText("Attic")
    onNodeWithText("Attic").performClick()
    waitForText("HELP")
}

fun SemanticsNodeInteractionsProvider.hasText(text: String) =
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/**
 * The repository as the Dagger graph builds it, from the modules' own provider methods.
 */
fun sessionRepository(): com.eldenix.app.data.repository.SessionRepositoryImpl {
    val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    val api = com.eldenix.app.di.NetworkModule.provideSpecterApi(
        com.eldenix.app.di.NetworkModule.provideRetrofit(
            com.eldenix.app.di.NetworkModule.provideOkHttpClient(SettingsDataStore(context)),
            com.eldenix.app.di.NetworkModule.provideJson()
        )
    )
    val db = com.eldenix.app.di.DatabaseModule.provideDatabase(context)
    return com.eldenix.app.data.repository.SessionRepositoryImpl(api, db.sessionDao(), db.wordDao(), db.sensorReadingDao())
}

fun setServerUrl(url: String) = runBlocking {
    SettingsDataStore(ApplicationProvider.getApplicationContext()).setServerUrl(url)
}

/**
 * Runs the stand-in's analysis of a session to its end, as repeated progress reads do.
 */
fun StubServerRule.analyze(sessionId: String) {
    post("/api/spiritbox/session/$sessionId/analyze")
    repeat(6) { get("/api/spiritbox/session/$sessionId/progress") }
}

/**
 * Lets the main looper and the view models' IO work settle until [done].
 */
fun awaitMain(timeoutMillis: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}
