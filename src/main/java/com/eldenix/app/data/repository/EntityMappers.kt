/*
 * Translates sessions, words and sensor readings between the local storage entities and the domain
 * models, in both directions. Words and readings get their owning session only from a sessionId
 * passed in when converting to entities. A session's context and stats are flat columns on the
 * entity, regrouped into SessionContext and SessionStats when read back. The words for a domain
 * Session are supplied by the caller.
 */
package com.eldenix.app.data.repository

import com.eldenix.app.data.local.SensorReadingEntity
import com.eldenix.app.data.local.SessionEntity
import com.eldenix.app.data.local.WordEntity
import com.eldenix.app.domain.model.SensorReading
import com.eldenix.app.domain.model.Session
import com.eldenix.app.domain.model.SessionContext
import com.eldenix.app.domain.model.SessionStats
import com.eldenix.app.domain.model.Word

/**
 * With no words argument the Session gets an empty word list. After readingCount the arguments go
 * by position, so their order must match the Session constructor, and the slot after
 * analysisSummary gets null. SessionStats is always built, so stats are never null here.
 */
internal fun SessionEntity.toDomain(words: List<WordEntity> = emptyList()): Session = Session(
    id = id,
    name = name,
    startTime = startTime,
    endTime = endTime,
    durationSeconds = durationSeconds,
    wordCount = wordCount,
    readingCount = readingCount,
    analysisSummary,
    null,
    analysisStatus,
    analysisActivityLevel,
    analysisQualityScore,
    SessionContext(
        location = contextLocation,
        intent = contextIntent,
        investigators = contextInvestigators,
        notes = contextNotes
    ),
    words.map { it.toDomain() },
    SessionStats(
        emfAvg = statsEmfAvg,
        emfMax = statsEmfMax,
        tempAvg = statsTempAvg,
        tempMin = statsTempMin,
        humidityAvg = statsHumidityAvg,
        pressureAvg = statsPressureAvg,
        proximityMin = statsProximityMin,
        anomalyCount = statsAnomalyCount
    )
)

internal fun Session.toEntity(): SessionEntity = SessionEntity(
    id = id,
    name = name,
    startTime = startTime,
    endTime = endTime,
    durationSeconds = durationSeconds,
    wordCount = wordCount,
    readingCount = readingCount,
    isAnalyzed,
    analysisStatus,
    context?.location,
    context?.intent,
    context?.investigators,
    context?.notes,
    analysis,
    null,
    null,
    null,
    qualityScore,
    activityLevel,
    null,
    stats?.emfAvg ?: 0f,
    stats?.emfMax ?: 0f,
    stats?.tempAvg ?: 0f,
    stats?.tempMin ?: 0f,
    stats?.humidityAvg ?: 0f,
    stats?.pressureAvg ?: 0f,
    stats?.proximityMin ?: 0f,
    stats?.anomalyCount ?: 0
)

internal fun WordEntity.toDomain(): Word = Word(
    word = word,
    source = source,
    confidence = confidence,
    timestamp = timestamp,
    timestampMs = timestampMs
)

/**
 * Word carries no session link, so the owning session's id must be supplied here.
 */
internal fun Word.toEntity(sessionId: String): WordEntity = WordEntity(
    sessionId = sessionId,
    word = word,
    source = source,
    confidence = confidence,
    timestamp = timestamp,
    timestampMs = timestampMs
)

internal fun SensorReadingEntity.toDomain(): SensorReading = SensorReading(
    timestamp = timestamp,
    timestampMs = timestampMs,
    emfMagnitude = emfMagnitude,
    temperature = temperature,
    humidity = humidity,
    pressure = pressure,
    proximity = proximity,
    anomalyIntensity = anomalyIntensity
)

/**
 * The caller supplies sessionId, which ties the stored reading to its session.
 */
internal fun SensorReading.toEntity(sessionId: String): SensorReadingEntity = SensorReadingEntity(
    sessionId = sessionId,
    timestamp = timestamp,
    timestampMs = timestampMs,
    emfMagnitude = emfMagnitude,
    temperature = temperature,
    humidity = humidity,
    pressure = pressure,
    proximity = proximity,
    anomalyIntensity = anomalyIntensity
)
