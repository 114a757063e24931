/*
 * Sorts confidence scores into labelled bands and measures the fraction of correct rows in each
 * band.
 */
package com.example.bithumbtrader

object ConfidenceCalibrationEngine {
    /**
     * Thresholds are checked from the top down, so 0.85 falls in "80-90".
     */
    fun band(confidence: Double): String = when {
        confidence >= 0.9 -> "90-100"
        confidence >= 0.8 -> "80-90"
        confidence >= 0.7 -> "70-80"
        confidence >= 0.6 -> "60-70"
        else -> "0-60"
    }

    /**
     * Only bands that have rows appear as keys, so no empty group is divided.
     */
    fun accuracy(rows: List<ConfidenceCalibrationEntity>): Map<String, Double> =
        rows.groupBy { it.confidenceBand }.mapValues { entry -> entry.value.count { it.correct }.toDouble() / entry.value.size }
}
