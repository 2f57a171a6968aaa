/*
 * One row of the sessions table, keyed by a caller-supplied string id: a recording session's
 * times, counts, context notes, analysis results and aggregated sensor statistics, flattened into
 * plain columns.
 */
package com.eldenix.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Counts and stats are non-null and must always be supplied; lastUpdated takes the clock time when
 * this object is constructed, not when Room writes it.
 */
@Entity(tableName = "sessions")
data class SessionEntity(
    @PrimaryKey val id: String,
    val name: String?,
    val startTime: String?,
    val endTime: String?,
    val durationSeconds: Int,
    val wordCount: Int,
    val readingCount: Int,
    val hasAnalysis: Boolean,
    val analysisStatus: String?,
    // Context
    val contextLocation: String?,
    val contextIntent: String?,
    val contextInvestigators: String?,
    val contextNotes: String?,
    // Analysis results
    val analysisSummary: String?,
    val analysisInterpretation: String?,
    val analysisRecommendations: String?,
    val analysisAnomalyReport: String?,
    val analysisQualityScore: Int,
    val analysisActivityLevel: String?,
    val analysisAnalyzedAt: String?,
    // Basic stats
    val statsEmfAvg: Float,
    val statsEmfMax: Float,
    val statsTempAvg: Float,
    val statsTempMin: Float,
    val statsHumidityAvg: Float,
    val statsPressureAvg: Float,
    val statsProximityMin: Float,
    val statsAnomalyCount: Int,
    val lastUpdated: Long = System.currentTimeMillis()
)
