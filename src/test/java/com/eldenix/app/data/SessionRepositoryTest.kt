/*
 * Exercises SessionRepositoryImpl, built as the app's modules build it, against the server stub.
 * It covers reading sessions, words, stats and readings, and answering from the local cache once
 * the server URL points at a port with no listener. It also covers the write paths for context,
 * analysis, chat, art, upload and delete. A third test checks that SettingsDataStore values
 * persist across instances. Each test starts with the stub serving the mill and attic files and
 * the URL setting aimed at it.
 */
package com.eldenix.app.data

import androidx.test.core.app.ApplicationProvider
import com.eldenix.app.StubServerRule
import com.eldenix.app.data.local.SettingsDataStore
import com.eldenix.app.domain.model.SessionContext
import com.eldenix.app.sessionFile
import com.eldenix.app.sessionRepository
import com.eldenix.app.setServerUrl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionRepositoryTest {
    @get:Rule
    val stub = StubServerRule()

    /**
     * The session id from mill.json. The first test reads it once online and once offline and
     * compares the two results.
     */
    private val mill = "mill_2026_10_31"

    @Test
    fun readsFromTheServerAndFallsBackToTheCacheWhenItIsDown() = runBlocking {
        val repository = sessionRepository()
        // getSessions returns a flow, and toList collects it until it completes. While the server
        // is up, the flow emits exactly one list, holding both ids in file order.
        assertEquals(listOf(listOf("mill_2026_10_31", "attic_2026_11_02")), repository.getSessions().toList().map { r -> r.getOrThrow().map { it.id } })
        val session = repository.getSession(mill).getOrThrow()
        // The repeated "hello" shows that words keep duplicates and server order.
        assertEquals(listOf("hello", "cold", "hello", "leave"), session.words!!.map { it.word })
        assertEquals(3, session.stats!!.anomalyCount)
        assertEquals(6, repository.getSessionReadings(mill).getOrThrow().size)

        // Nothing listens on loopback port 1, so every request after this line fails. From here
        // on, results can only come from what the calls above stored.
        setServerUrl("http://127.0.0.1:1")
        val cachedLists = repository.getSessions().toList()
        // Offline, the flow still emits a single list, and that list holds both cached sessions.
        assertEquals(1, cachedLists.size)
        assertEquals(2, cachedLists[0].getOrThrow().size)
        val cached = repository.getSession(mill).getOrThrow()
        assertEquals(session.words!!.map { it.word }, cached.words!!.map { it.word })
        assertEquals(session.stats, cached.stats)
        assertEquals(6, repository.getSessionReadings(mill).getOrThrow().size)
        // The attic session was listed but never opened. Its record is available offline, but its
        // readings were never fetched, so reading them fails.
        assertTrue(repository.getSession("attic_2026_11_02").isSuccess)
        assertTrue(repository.getSessionReadings("attic_2026_11_02").isFailure)
        // Context is not answered from the cache. Analysis progress reports an "error" status as a
        // flow element instead of failing the flow.
        assertTrue(repository.getContext(mill).isFailure)
        assertEquals("error", repository.getAnalysisProgress(mill).first().status)
    }

    @Test
    fun writesContextAnalysisChatArtUploadAndDelete() = runBlocking {
        val repository = sessionRepository()
        val context = SessionContext(location = "Mill", notes = "cold spot")
        // Writes a context and reads it back, comparing the whole SessionContext object.
        repository.updateContext(mill, context).getOrThrow()
        assertEquals(context, repository.getContext(mill).getOrThrow())

        repository.triggerAnalysis(mill).getOrThrow()
        // Collected to completion, the flow emits analyzing steps, each with a step value, and
        // ends with the completed status carrying the result.
        val progress = repository.getAnalysisProgress(mill).toList()
        assertEquals("completed", progress.last().status)
        assertTrue(progress.dropLast(1).all { it.status == "analyzing" && it.step != null })
        assertEquals("high", progress.last().result!!.activityLevel)
        // After analysis, the session record reports the same activity level as the result.
        assertEquals("high", repository.getSession(mill).getOrThrow().activityLevel)

        assertEquals(3, repository.getChatPrompts(mill).getOrThrow().size)
        // The reply counts repeated words: "hello" appears twice in mill.json's word list.
        assertTrue(repository.sendChatMessage(mill, "Which words?").getOrThrow().contains("hello (2x)"))
        assertEquals(listOf("user", "assistant"), repository.getChatHistory(mill).getOrThrow().map { it.role })
        repository.clearChatHistory(mill).getOrThrow()
        assertTrue(repository.getChatHistory(mill).getOrThrow().isEmpty())

        // Two status reads in a row: the first after starting reports generating, and the second
        // reports completed with both requested images.
        repository.startArtGeneration(mill, 2).getOrThrow()
        assertEquals("generating", repository.getArtStatus(mill).getOrThrow().status)
        val done = repository.getArtStatus(mill).getOrThrow()
        assertEquals("completed", done.status)
        assertEquals(2, done.images.size)
        repository.stopArtGeneration(mill).getOrThrow()

        // Re-uses the attic file under a new id by text replacement. The upload returns that new
        // id.
        val uploaded = repository.uploadSessionFromDevice(sessionFile("attic.json").replace("attic_2026_11_02", "upload_1")).getOrThrow()
        assertEquals("upload_1", uploaded)
        repository.deleteSession(mill).getOrThrow()
        // After mill is deleted, the list holds attic and then the upload. last() takes the flow's
        // final emission.
        assertEquals(listOf("attic_2026_11_02", "upload_1"), repository.getSessions().toList().last().getOrThrow().map { it.id })
        // Deleting the same id a second time fails, and so does reading an id the server never
        // had.
        assertTrue(repository.deleteSession(mill).isFailure)
        assertTrue(repository.getSession("missing").isFailure)
    }

    @Test
    fun settingsStoreKeepsValuesAcrossInstances() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        SettingsDataStore(context).apply {
            setTheme("light")
            setNotificationsEnabled(false)
            saveDevice("5E:C7:E4:00:00:01", "SPECTER-1")
        }
        val again = SettingsDataStore(context)
        // A fresh instance reads back the server URL that the stub rule wrote.
        assertEquals(stub.server.url, again.serverUrl.first())
        assertEquals("light", again.theme.first())
        assertEquals(false, again.notificationsEnabled.first())
        assertEquals("SPECTER-1", again.savedDeviceName.first())
        again.clearSavedDevice()
        // Clearing the saved device leaves its address null, read through yet another instance.
        assertEquals(null, SettingsDataStore(context).savedDeviceAddress.first())
        // Writes dark theme and enabled notifications back, undoing the writes at the top of this
        // test.
        again.setTheme("dark")
        again.setNotificationsEnabled(true)
    }
}
