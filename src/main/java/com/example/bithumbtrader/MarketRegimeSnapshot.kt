/*
 * Immutable record of a computed market regime and its supporting statistics; every field has a
 * default, so a no-argument instance serves as an UNKNOWN placeholder with zero samples.
 */
package com.example.bithumbtrader

data class MarketRegimeSnapshot(
    val regime: MarketRegime = MarketRegime.UNKNOWN,
    val breadthPositive: Double = 0.0,
    val averageChangeRatePercent: Double = 0.0,
    val sampleCount: Int = 0,
    val computedAt: Long = 0L,
    val confidence: Double = 0.0,
    val trendStrength: Double = 0.0,
    val volatilityLevel: String = "UNKNOWN",
    val shortRegime: MarketRegime = MarketRegime.UNKNOWN,
    val midRegime: MarketRegime = MarketRegime.UNKNOWN,
    val longRegime: MarketRegime = MarketRegime.UNKNOWN,
    val durationMinutes: Long = 0L
)
