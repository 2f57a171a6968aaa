/*
 * Stand-in for the SPECTER server, which can't be had here: a small working replacement of every
 * endpoint SpecterApi calls (under api/spiritbox/), plus the update feed (version.json and the APK
 * it names). State lives in memory: sessions loaded from the session files it is given or uploaded
 * through backup, with their words, readings, context, analysis, chat history and art jobs.
 * Analysis, chat replies and art are AI work on the real server; here they are computed plainly
 * from the session's own words and readings. Run alone:
 * java -cp <test class path> com.eldenix.stubs.SpecterServerStubKt <port> [session files...]
 */
package com.eldenix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Every request goes through one synchronized route() call keyed on path and method, which changes
 * an insertion-ordered in-memory map of sessions. Any exception while routing becomes a 400 error
 * JSON, a ByteArray body is sent as octet-stream and anything else as JSON text. Analysis and art
 * move on only when polled. A POST to analyze sets step 0; each progress read then reports one of
 * four steps (0, 25, 50, 75 percent), and the fifth read computes, stores and returns the result.
 * Each art status read draws one more 32-pixel PNG until the requested count, 4 by default, is
 * reached. A file whose id is already stored replaces that session.
 */
class SpecterServerStub(
    port: Int = 0,
    sessionFiles: List<String> = emptyList(),
    private val updateVersionCode: Int = 3,
    private val updateVersionName: String = "1.0.2"
) {
    private class Reading(val json: JsonObject) {
        fun num(key: String) = json[key]?.jsonPrimitive?.double ?: 0.0
    }

    private class StubSession(
        val id: String,
        val name: String?,
        val startedAt: String?,
        val endedAt: String?,
        val words: List<JsonObject>,
        val readings: List<Reading>
    ) {
        var context: JsonObject = JsonObject(emptyMap())
        var analysis: JsonObject? = null
        var analysisStep = -1
        val chat = mutableListOf<JsonObject>()
        var artTotal = 0
        var artRunning = false
        val art = mutableListOf<String>()
    }

    private val sessions = LinkedHashMap<String, StubSession>()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port"

    init {
        sessionFiles.forEach { addSessionFile(it) }
        server.createContext("/") { exchange ->
            val (status, body) = try {
                synchronized(this) { route(exchange) }
            } catch (e: Exception) {
                400 to error(e.message ?: "Bad request")
            }
            val bytes = if (body is ByteArray) body else body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", if (body is ByteArray) "application/octet-stream" else "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start(): SpecterServerStub = apply { server.start() }

    fun stop() = server.stop(0)

    /**
     * Adds a session from a file's JSON text (id, name, started_at, ended_at, words, readings).
     */
    fun addSessionFile(text: String): String {
        val json = Json.parseToJsonElement(text).jsonObject
        val id = json.string("id") ?: "session_${sessions.size + 1}"
        sessions[id] = StubSession(
            id = id,
            name = json.string("name"),
            startedAt = json.string("started_at"),
            endedAt = json.string("ended_at"),
            words = json["words"]?.jsonArray?.map { it.jsonObject }.orEmpty(),
            readings = json["readings"]?.jsonArray?.map { Reading(it.jsonObject) }.orEmpty()
        )
        return id
    }

    private fun route(exchange: HttpExchange): Pair<Int, Any> {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trim('/').split('/')
        val body = exchange.requestBody.readBytes().decodeToString()
        if (path == listOf("version.json")) {
            return 200 to buildJsonObject {
                put("version_code", updateVersionCode)
                put("version_name", updateVersionName)
                put("apk_url", "specter-$updateVersionName.apk")
                put("release_notes", "SPECTER $updateVersionName")
            }
        }
        if (path.size == 1 && path[0] == "specter-$updateVersionName.apk") return 200 to apk()
        if (path.size < 3 || path[0] != "api" || path[1] != "spiritbox") return 404 to error("Not found")
        val rest = path.drop(2)
        if (rest == listOf("sessions") && method == "GET") {
            return 200 to buildJsonObject { putJsonArray("sessions") { sessions.values.forEach { add(sessionJson(it, false)) } } }
        }
        if (rest == listOf("backup") && method == "POST") {
            val data = Json.parseToJsonElement(body).jsonObject.string("session_data") ?: return 400 to error("No session_data")
            val id = addSessionFile(data)
            return 200 to buildJsonObject { put("status", "success"); put("session_id", id) }
        }
        if (rest.size < 2 || rest[0] != "session") return 404 to error("Not found")
        val session = sessions[rest[1]] ?: return 404 to error("Session not found")
        return when (rest.drop(2).joinToString("/") + " " + method) {
            " GET" -> 200 to sessionJson(session, true)
            " DELETE" -> {
                sessions.remove(session.id)
                200 to message("deleted", "Session ${session.id} deleted")
            }
            "context GET" -> 200 to buildJsonObject { put("context", session.context) }
            "context POST" -> {
                session.context = Json.parseToJsonElement(body).jsonObject
                200 to buildJsonObject { put("context", session.context) }
            }
            "readings GET" -> 200 to buildJsonObject {
                put("readings", JsonArray(session.readings.map { it.json }))
                put("count", session.readings.size)
            }
            "analyze POST" -> {
                session.analysisStep = 0
                200 to message("started", "Analysis started")
            }
            "progress GET" -> 200 to progress(session)
            "chat POST" -> {
                val text = Json.parseToJsonElement(body).jsonObject.string("message").orEmpty()
                val reply = chatReply(session, text)
                session.chat += chatMessage("user", text)
                session.chat += chatMessage("assistant", reply)
                200 to buildJsonObject { put("response", reply); put("session_id", session.id) }
            }
            "chat/history GET" -> 200 to buildJsonObject { put("messages", JsonArray(session.chat.toList())) }
            "chat/prompts GET" -> 200 to buildJsonObject { put("prompts", prompts(session)) }
            "chat/clear POST" -> {
                session.chat.clear()
                200 to message("success", "Chat history cleared")
            }
            "generate-art POST" -> {
                session.artTotal = Json.parseToJsonElement(body).jsonObject["count"]?.jsonPrimitive?.int ?: 4
                session.art.clear()
                session.artRunning = true
                200 to message("started", "Generating ${session.artTotal} images")
            }
            "generate-art/status GET" -> 200 to artStatus(session)
            "generate-art/stop POST" -> {
                session.artRunning = false
                200 to message("stopped", "Generation stopped")
            }
            else -> 404 to error("Not found")
        }
    }

    private fun stats(session: StubSession): JsonObject {
        val r = session.readings
        fun avg(key: String) = if (r.isEmpty()) 0.0 else r.sumOf { it.num(key) } / r.size
        return buildJsonObject {
            put("emf_avg", avg("emf_magnitude"))
            put("emf_max", r.maxOfOrNull { it.num("emf_magnitude") } ?: 0.0)
            put("temp_avg", avg("temperature"))
            put("temp_min", r.minOfOrNull { it.num("temperature") } ?: 0.0)
            put("humidity_avg", avg("humidity"))
            put("pressure_avg", avg("pressure"))
            put("proximity_min", r.minOfOrNull { it.num("proximity") } ?: 0.0)
            put("anomaly_count", anomalies(session).size)
        }
    }

    private fun anomalies(session: StubSession) = session.readings.filter { it.num("anomaly_intensity") >= 0.5 }

    private fun sessionJson(session: StubSession, full: Boolean) = buildJsonObject {
        put("id", session.id)
        put("name", session.name)
        put("started_at", session.startedAt)
        put("ended_at", session.endedAt)
        val times = session.readings.map { it.json["timestamp_ms"]?.jsonPrimitive?.long ?: 0L }
        put("duration_seconds", if (times.isEmpty()) 0 else ((times.max() - times.min()) / 1000).toInt())
        put("total_words", session.words.size)
        put("total_anomalies", anomalies(session).size)
        session.analysis?.let {
            put("analysis", it["summary"]!!)
            put("analysis_json", it.toString())
            put("activity_level", it["activity_level"]!!)
            put("quality_score", it["quality_score"]!!)
        }
        put("analysis_status", if (session.analysisStep >= 0) "analyzing" else if (session.analysis != null) "completed" else null)
        put("context", session.context)
        if (full) put("words", JsonArray(session.words))
        put("stats", stats(session))
    }

    private val steps = listOf("Loading readings", "Reading the words", "Comparing sensors", "Writing the summary")

    /**
     * Each read moves the analysis one step on; after the last step it is stored on the session.
     */
    private fun progress(session: StubSession): JsonObject {
        if (session.analysisStep < 0) {
            return buildJsonObject {
                put("session_id", session.id)
                put("status", if (session.analysis != null) "completed" else "idle")
                session.analysis?.let { put("result", it) }
            }
        }
        val step = session.analysisStep
        if (step < steps.size) {
            session.analysisStep++
            return buildJsonObject {
                put("session_id", session.id)
                put("status", "analyzing")
                put("step", steps[step])
                put("progress", step * 100 / steps.size)
            }
        }
        session.analysisStep = -1
        session.analysis = analyze(session)
        return buildJsonObject {
            put("session_id", session.id)
            put("status", "completed")
            put("progress", 100)
            put("result", session.analysis!!)
        }
    }

    private fun analyze(session: StubSession): JsonObject {
        val anomalyCount = anomalies(session).size
        val rate = if (session.readings.isEmpty()) 0.0 else anomalyCount.toDouble() / session.readings.size
        val level = when {
            rate >= 0.3 -> "high"
            rate >= 0.1 -> "medium"
            else -> "low"
        }
        val stats = stats(session)
        val top = topWords(session).firstOrNull()
        val summary = "${session.words.size} words and ${session.readings.size} readings; EMF averaged " +
            "%.1f mG, peaking at %.1f mG; %d anomalies".format(
                stats["emf_avg"]!!.jsonPrimitive.double, stats["emf_max"]!!.jsonPrimitive.double, anomalyCount
            ) + (top?.let { "; most frequent word \"${it.first}\" (${it.second}x)" } ?: "") + "."
        return buildJsonObject {
            put("summary", summary)
            put("interpretation", "Activity is $level: ${"%.0f".format(rate * 100)}% of readings are anomalous.")
            put("recommendations", if (level == "low") "Record a longer session." else "Revisit this location.")
            put("anomaly_report", anomalies(session).joinToString("; ") { it.json.string("timestamp") ?: "" })
            put("quality_score", minOf(100, session.readings.size * 5 + session.words.size * 10))
            put("activity_level", level)
            put("analyzed_at", session.endedAt)
        }
    }

    private fun topWords(session: StubSession) = session.words
        .mapNotNull { it.string("word")?.lowercase() }
        .groupingBy { it }.eachCount().entries
        .sortedByDescending { it.value }
        .map { it.key to it.value }

    private fun chatReply(session: StubSession, text: String): String {
        val lower = text.lowercase()
        val stats = stats(session)
        return when {
            "word" in lower -> if (session.words.isEmpty()) "No words were captured in this session." else
                topWords(session).take(3).joinToString(prefix = "Words heard: ") { "${it.first} (${it.second}x)" }
            "emf" in lower || "sensor" in lower -> "EMF averaged %.1f mG and peaked at %.1f mG over %d readings.".format(
                stats["emf_avg"]!!.jsonPrimitive.double, stats["emf_max"]!!.jsonPrimitive.double, session.readings.size
            )
            "anomal" in lower -> "${anomalies(session).size} anomalies: " +
                anomalies(session).joinToString { it.json.string("timestamp") ?: "?" }
            else -> "Session ${session.name ?: session.id} holds ${session.words.size} words and " +
                "${session.readings.size} readings. You asked: \"$text\"."
        }
    }

    private fun prompts(session: StubSession) = JsonArray(
        listOf(
            Triple("words", "Words", "Which words were heard in ${session.name ?: session.id}?"),
            Triple("emf", "EMF", "How did the EMF sensor behave?"),
            Triple("anomalies", "Anomalies", "When did anomalies happen?")
        ).map { (id, label, prompt) -> buildJsonObject { put("id", id); put("label", label); put("prompt", prompt) } }
    )

    /**
     * Each status read while generating draws one more image from the session's readings.
     */
    private fun artStatus(session: StubSession): JsonObject {
        if (session.artRunning && session.art.size < session.artTotal) {
            session.art += drawImage(session, session.art.size)
            if (session.art.size >= session.artTotal) session.artRunning = false
        }
        val status = when {
            session.artRunning -> "generating"
            session.art.isNotEmpty() -> "completed"
            else -> "idle"
        }
        return buildJsonObject {
            put("status", status)
            put("image_count", session.art.size)
            put("current_iteration", session.artTotal)
            put("images", JsonArray(session.art.map { JsonPrimitive(it) }))
            put("active", session.artRunning)
            put("prompt", "Readings of ${session.name ?: session.id}")
        }
    }

    private fun drawImage(session: StubSession, index: Int): String {
        val size = 32
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        val readings = session.readings.ifEmpty { listOf(Reading(JsonObject(emptyMap()))) }
        for (x in 0 until size) {
            val r = readings[(x * readings.size / size + index) % readings.size]
            val hue = ((r.num("emf_magnitude") * 37 + r.num("temperature") * 3 + index * 0.13) % 360 / 360).toFloat()
            val height = (r.num("humidity") / 100 * size).toInt().coerceIn(1, size)
            for (y in 0 until size) {
                val brightness = if (size - y <= height) 0.9f else 0.3f
                image.setRGB(x, y, Color.HSBtoRGB(hue, 0.8f, brightness))
            }
        }
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    /**
     * The APK served here is a zip whose only entry is a plain-text AndroidManifest.xml. A real
     * APK needs a compiled binary manifest, code and a signature, so this one cannot be installed;
     * it can only be downloaded and read.
     */
    private fun apk(): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            zip.write("<manifest package=\"com.eldenix.app\" versionCode=\"$updateVersionCode\"/>".toByteArray())
            zip.closeEntry()
        }
        return out.toByteArray()
    }

    private fun chatMessage(role: String, content: String) = buildJsonObject {
        put("role", role)
        put("content", content)
        put("timestamp", java.time.Instant.now().toString())
    }

    private fun message(status: String, text: String) = buildJsonObject { put("status", status); put("message", text) }

    private fun error(text: String) = message("error", text)
}

private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 5000
    val stub = SpecterServerStub(port, args.drop(1).map { File(it).readText() }).start()
    println("SPECTER server stand-in on ${stub.url}")
}
