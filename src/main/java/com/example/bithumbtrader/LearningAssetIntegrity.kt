/*
 * Converts learning-asset manifests to and from JSON, hashes strings with SHA-256, and compares a
 * previous manifest with the current one. The comparison adds one reason for each problem it
 * finds: a drop in any of eleven counts, a model checksum change, a lineage id change, or a lost
 * model, champion or challenger version. No reasons gives PRESERVED, and any reason gives
 * LOSS_DETECTED. The object keeps no mutable state.
 */
package com.example.bithumbtrader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.security.MessageDigest

object LearningAssetIntegrity {
    /**
     * Built once and reused; the Kotlin reflection factory maps JSON fields onto the data class
     * constructor.
     */
    private val adapter: JsonAdapter<LearningAssetManifest> =
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter(LearningAssetManifest::class.java)

    fun checksum(value: String?): String {
        // Null or empty input returns "" instead of a digest, and compare treats a blank previous
        // checksum as matching anything.
        if (value.isNullOrEmpty()) return ""
        val digest = MessageDigest.getInstance("SHA-256")
        // Each byte becomes two lowercase hex digits, so the result is 64 characters; for example,
        // byte -1 formats as "ff".
        return digest.digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }

    fun toJson(manifest: LearningAssetManifest): String = adapter.toJson(manifest)

    fun fromJson(json: String): LearningAssetManifest {
        // A JSON literal null becomes an IllegalStateException here, and malformed JSON throws
        // from Moshi itself.
        return adapter.fromJson(json) ?: error("LearningAssetManifest empty")
    }

    fun compare(
        before: LearningAssetManifest?,
        after: LearningAssetManifest
    ): LearningAssetComparison {
        // With no earlier manifest, nothing is checked and both flags are reported as matching.
        if (before == null) {
            return LearningAssetComparison(
                status = LearningAssetPreservationStatus.BASELINE_CREATED,
                reasons = listOf("PREVIOUS_MANIFEST_NOT_AVAILABLE"),
                checksumMatches = true,
                lineageMatches = true
            )
        }
        val reasons = mutableListOf<String>()

        // Only decreases are recorded, so equal or higher counts pass; old 120 and current 100
        // gives "AI_SAMPLES 감소: 120 → 100".
        fun nonDecreasing(name: String, old: Int, current: Int) {
            if (current < old) reasons.add("$name 감소: $old → $current")
        }

        nonDecreasing("AI_SAMPLES", before.aiTrainingSampleCount, after.aiTrainingSampleCount)
        nonDecreasing("HISTORICAL_SAMPLES", before.historicalSampleCount, after.historicalSampleCount)
        nonDecreasing("PAPER_SAMPLES", before.paperSampleCount, after.paperSampleCount)
        nonDecreasing("LIVE_SAMPLES", before.liveSampleCount, after.liveSampleCount)
        nonDecreasing("RESOLVED_SAMPLES", before.resolvedSampleCount, after.resolvedSampleCount)
        nonDecreasing("PREDICTION_JOURNAL", before.predictionJournalCount, after.predictionJournalCount)
        nonDecreasing("HARD_EXAMPLES", before.hardExampleCount, after.hardExampleCount)
        nonDecreasing("SHADOW_TRADES", before.shadowTradeCount, after.shadowTradeCount)
        nonDecreasing("RESEARCH_HYPOTHESES", before.researchHypothesisCount, after.researchHypothesisCount)
        nonDecreasing("SMART_REENTRY_STATES", before.smartReentryStateCount, after.smartReentryStateCount)
        nonDecreasing("SCALPING_DIAGNOSTICS", before.scalpingDiagnosticCount, after.scalpingDiagnosticCount)

        // A blank earlier checksum counts as a match; otherwise any difference, including a
        // now-blank checksum, is a mismatch.
        val checksumMatches = before.modelChecksum.isBlank() ||
            before.modelChecksum == after.modelChecksum
        if (!checksumMatches) reasons.add("MODEL_CHECKSUM_MISMATCH")

        // Exact equality is required, so a change from blank to any id also counts as a reset.
        val lineageMatches = before.learningLineageId == after.learningLineageId
        if (!lineageMatches) reasons.add("LEARNING_LINEAGE_RESET")

        // Only a change from non-blank to blank counts as a loss; replacing one version with
        // another passes.
        if (before.modelVersion.isNotBlank() && after.modelVersion.isBlank()) {
            reasons.add("MODEL_VERSION_LOST")
        }
        if (before.championVersion.isNotBlank() && after.championVersion.isBlank()) {
            reasons.add("CHAMPION_VERSION_LOST")
        }
        // Here "-" marks a missing challenger, and a loss is recorded only when the current value
        // is exactly "-".
        if (before.challengerVersion.isNotBlank() &&
            before.challengerVersion != "-" &&
            after.challengerVersion == "-"
        ) {
            reasons.add("CHALLENGER_VERSION_LOST")
        }

        return LearningAssetComparison(
            status = if (reasons.isEmpty()) {
                LearningAssetPreservationStatus.PRESERVED
            } else {
                LearningAssetPreservationStatus.LOSS_DETECTED
            },
            reasons = if (reasons.isEmpty()) listOf("LEARNING_ASSETS_PRESERVED") else reasons,
            checksumMatches = checksumMatches,
            lineageMatches = lineageMatches
        )
    }
}
