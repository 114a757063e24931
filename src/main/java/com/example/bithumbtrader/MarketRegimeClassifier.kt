/*
 * Turns lists of change rates into market regime snapshots. classify drops non-finite values and
 * needs at least MIN_SAMPLES of them. It labels one list BULL, BEAR or SIDEWAYS from its mean
 * percent change and the share of rising values, and confidenceFor scores how one-sided those
 * values are. classifyMultiTimeframe runs classify on three lists for their labels. It then pools
 * all values to choose a finer regime from average, breadth, spread, a health score and the
 * previous regime. Both return a snapshot with only counts and time set when too few samples
 * remain.
 */
package com.example.bithumbtrader

import kotlin.math.abs
import kotlin.math.sqrt

object MarketRegimeClassifier {
    const val MIN_SAMPLES = 20
    private const val BULL_AVG_THRESHOLD = 1.5
    private const val BEAR_AVG_THRESHOLD = -1.5
    private const val BULL_BREADTH_THRESHOLD = 0.60
    private const val BEAR_BREADTH_THRESHOLD = 0.40

    fun classify(changeRates: List<Double>): MarketRegimeSnapshot {
        val clean = changeRates.filter { it.isFinite() }
        // Below the minimum, regime, breadth, average and confidence keep the snapshot's defaults.
        if (clean.size < MIN_SAMPLES) {
            return MarketRegimeSnapshot(
                sampleCount = clean.size,
                computedAt = System.currentTimeMillis()
            )
        }
        // Zero counts as not rising, so a flat list has breadth 0.0.
        val breadth = clean.count { it > 0.0 }.toDouble() / clean.size.toDouble()
        val averagePercent = clean.average() * 100.0
        val regime = when {
            // Both average and breadth must pass, so a strong mean driven by a few large gains
            // stays SIDEWAYS.
            averagePercent > BULL_AVG_THRESHOLD && breadth > BULL_BREADTH_THRESHOLD -> MarketRegime.BULL
            averagePercent < BEAR_AVG_THRESHOLD && breadth < BEAR_BREADTH_THRESHOLD -> MarketRegime.BEAR
            else -> MarketRegime.SIDEWAYS
        }
        return MarketRegimeSnapshot(
            regime = regime,
            breadthPositive = breadth,
            averageChangeRatePercent = averagePercent,
            sampleCount = clean.size,
            computedAt = System.currentTimeMillis(),
            confidence = confidenceFor(clean, regime)
        )
    }

    fun classifyMultiTimeframe(
        shortRates: List<Double>,
        midRates: List<Double>,
        longRates: List<Double>,
        healthScore: Double,
        previous: MarketRegime = MarketRegime.UNKNOWN
    ): MarketRegimeSnapshot {
        val short = classify(shortRates)
        val mid = classify(midRates)
        val long = classify(longRates)
        // The minimum is checked on the pooled list, so one timeframe may have fewer than
        // MIN_SAMPLES values and still add to the result.
        val all = (shortRates + midRates + longRates).filter { it.isFinite() }
        if (all.size < MIN_SAMPLES) {
            return MarketRegimeSnapshot(
                sampleCount = all.size,
                computedAt = System.currentTimeMillis(),
                shortRegime = short.regime,
                midRegime = mid.regime,
                longRegime = long.regime
            )
        }

        val avg = all.average() * 100.0
        val breadth = all.count { it > 0.0 }.toDouble() / all.size.toDouble()
        // Standard deviation of the pooled change rates, in percent
        val volatility = sqrt(all.map { (it - all.average()) * it.minus(all.average()) }.average()) * 100.0
        // Share of timeframes agreeing with the short-term regime
        val unanimity = listOf(short.regime, mid.regime, long.regime).count { it == short.regime }.toDouble() / 3.0
        // Unanimity counts short itself, so it is at least 1/3. Three agreeing labels and 60
        // samples give 0.55 + 0.35 + 0.10 = 1.0, clamped to 0.98. For 1/3 and 30 samples it is
        // about 0.767.
        val baseConfidence = (0.55 + 0.35 * unanimity + (all.size / 300.0).coerceAtMost(0.10)).coerceIn(0.0, 0.98)

        val regime = when {
            // && binds tighter than ||, so a health score under 40 alone gives CRASH, whatever avg
            // and breadth are.
            healthScore < 40.0 || avg <= -5.0 && breadth <= 0.20 -> MarketRegime.CRASH
            // Order matters: the first true branch wins. A crash is checked before recovery, and
            // high volatility hides any bull or bear label below it.
            previous == MarketRegime.CRASH && avg > 0.5 && healthScore >= 50.0 -> MarketRegime.RECOVERY
            volatility >= 4.0 -> MarketRegime.HIGH_VOLATILITY
            avg >= 3.0 && breadth >= 0.70 && short.regime in setOf(MarketRegime.BULL, MarketRegime.STRONG_BULL) -> MarketRegime.STRONG_BULL
            avg > 1.0 && breadth > 0.55 -> MarketRegime.BULL
            avg <= -3.0 && breadth <= 0.30 -> MarketRegime.STRONG_BEAR
            avg < -1.0 && breadth < 0.45 -> MarketRegime.WEAK_BEAR
            else -> MarketRegime.SIDEWAYS
        }
        // For example, avg 2.0 and unanimity 2/3 give 24 + 23.3 = 47.3.
        val trendStrength = (abs(avg) * 12.0 + unanimity * 35.0).coerceIn(0.0, 100.0)
        return MarketRegimeSnapshot(
            regime = regime,
            breadthPositive = breadth,
            averageChangeRatePercent = avg,
            sampleCount = all.size,
            computedAt = System.currentTimeMillis(),
            confidence = baseConfidence,
            trendStrength = trendStrength,
            volatilityLevel = when { volatility >= 4.0 -> "HIGH"; volatility >= 2.0 -> "MEDIUM"; else -> "LOW" },
            shortRegime = short.regime,
            midRegime = mid.regime,
            longRegime = long.regime
        )
    }

    // Confidence grows with how far the share of values moving in the regime's direction is from a coin flip
    private fun confidenceFor(values: List<Double>, regime: MarketRegime): Double {
        if (values.isEmpty()) return 0.0
        val consistency = when (regime) {
            MarketRegime.BULL, MarketRegime.STRONG_BULL -> values.count { it > 0.0 }.toDouble() / values.size
            // Branches without a direction use 0.5, so they score 0.5.
            MarketRegime.BEAR, MarketRegime.WEAK_BEAR, MarketRegime.STRONG_BEAR -> values.count { it < 0.0 }.toDouble() / values.size
            else -> 0.5
        }
        // For BULL with 15 of 20 values rising, consistency is 0.75, which gives 0.5 + 0.25 =
        // 0.75.
        return (0.5 + abs(consistency - 0.5)).coerceIn(0.0, 0.98)
    }
}
