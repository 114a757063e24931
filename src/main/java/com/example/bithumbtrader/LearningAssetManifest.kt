/*
 * Holds one snapshot of learning assets as plain values: sample counts by source, model version
 * with three checksums, champion and challenger versions, and timestamps.
 */
package com.example.bithumbtrader

/**
 * As a data class, equality covers every field, so two manifests match only if all counts,
 * checksums and times agree.
 */
data class LearningAssetManifest(
    val schemaVersion: Int,
    val appVersion: String,
    val appVersionCode: Int,
    val learningLineageId: String,
    val aiTrainingSampleCount: Int,
    val historicalSampleCount: Int,
    val paperSampleCount: Int,
    val liveSampleCount: Int,
    val resolvedSampleCount: Int,
    val predictionJournalCount: Int,
    val hardExampleCount: Int,
    val modelVersion: String,
    val modelSource: String,
    val modelChecksum: String,
    val productionModelChecksum: String,
    val continuousModelChecksum: String,
    val continuousLearningLastCount: Int,
    val continuousLearningLastAt: Long,
    val championVersion: String,
    val challengerVersion: String,
    val shadowTradeCount: Int,
    val researchHypothesisCount: Int,
    val smartReentryStateCount: Int,
    val scalpingDiagnosticCount: Int,
    val createdAt: Long,
    val updatedAt: Long,
)
