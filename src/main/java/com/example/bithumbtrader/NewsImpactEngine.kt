/*
 * Scores news from 0 to 100 by weighting sentiment, confidence, impact and urgency, then scaling
 * by source tier trust and age.
 */
package com.example.bithumbtrader

import kotlin.math.abs

object NewsImpactEngine {
    fun score(
        tier: NewsSourceTier,
        sentiment: Double,
        confidence: Double,
        expectedImpact: Double,
        urgency: Double,
        publishedAt: Long,
        now: Long
    ): Double {
        val tierTrust = when (tier) {
            NewsSourceTier.TIER_A -> 1.0
            NewsSourceTier.TIER_B -> 0.8
            NewsSourceTier.TIER_C -> 0.55
            NewsSourceTier.TIER_D -> 0.2
        }
        // Linear decay over one day
        val timeDecay = (1.0 - (now - publishedAt).coerceAtLeast(0L) / 86_400_000.0).coerceIn(0.0, 1.0)
        // Sentiment 0.8 with other inputs 0, tier A and no age gives 20 × 1.0 × 1.0 = 20; one day
        // old halves it to 10.
        return ((abs(sentiment) * 25 + confidence * 0.25 + 0.25 * expectedImpact + 0.15 * urgency) * tierTrust * (0.5 + 0.5 * timeDecay)).coerceIn(0.0, 100.0)
    }
}
