/*
 * Maps a rule score and an AI score to a sizing factor between 0.5 and 1.0.
 */
package com.example.bithumbtrader

object PortfolioAllocationEngine {
    private const val MIN_ALLOCATION_FACTOR = 0.50
    private const val MAX_ALLOCATION_FACTOR = 1.00

    fun allocationFactor(score: Double, scoreThreshold: Double, aiScore: Double): Double {
        val scoreQuality = when {
            scoreThreshold >= 100.0 -> 0.0
            else -> ((score - scoreThreshold) / (100.0 - scoreThreshold)).coerceIn(0.0, 1.0)
        }
        val aiQuality = (aiScore / 100.0).coerceIn(0.0, 1.0)
        // Both qualities weigh equally; e.g. score 85, threshold 70 and AI 60 give 0.5 and 0.6, so
        // quality 0.55 and factor 0.775.
        val quality = (scoreQuality + aiQuality) / 2.0
        return (MIN_ALLOCATION_FACTOR + (MAX_ALLOCATION_FACTOR - MIN_ALLOCATION_FACTOR) * quality)
            .coerceIn(MIN_ALLOCATION_FACTOR, MAX_ALLOCATION_FACTOR)
    }
}
