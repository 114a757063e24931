/*
 * Turns a list of 24-hour trade values in KRW into a liquidity cut-off and a pass or fail verdict
 * for one market. `percentile` drives `distribution` and `requiredThreshold`. `diagnose` takes
 * every ticker's `accTradePrice24h`, finds the cut-off and summarises the list. `decide` ranks one
 * market's value against such a list. Negative and non-finite values are dropped, and the object
 * keeps no state.
 */
package com.example.bithumbtrader

import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

object LiquidityFilterEngine {
    /**
     * Picks the nearest rank by rounding, with no interpolation. For [1,2,3,4,5], 0.25 gives index
     * round(1.0)=1, so 2, and 0.90 gives round(3.6)=4, so 5. An empty cleaned list returns 0.0.
     */
    fun percentile(values: List<Double>, percentile: Double): Double {
        val clean = values.filter { it.isFinite() && it >= 0.0 }.sorted()
        if (clean.isEmpty()) return 0.0
        // Fractions outside 0..1 are clamped, so 1.5 reads as the maximum.
        val index = (((clean.size - 1) * percentile.coerceIn(0.0, 1.0)).roundToInt())
            .coerceIn(0, clean.lastIndex)
        return clean[index]
    }

    fun distribution(values: List<Double>): LiquidityDistribution = LiquidityDistribution(
        p10 = percentile(values, 0.10),
        p25 = percentile(values, 0.25),
        p50 = percentile(values, 0.50),
        p75 = percentile(values, 0.75),
        p90 = percentile(values, 0.90)
    )

    /**
     * With the dynamic flag off, only the floor counts, with a negative floor clamped to 0. With
     * it on, the higher of the floor and the configured percentile counts.
     */
    fun requiredThreshold(
        values: List<Double>,
        absoluteFloorKrw: Double,
        percentileThreshold: Double,
        dynamicEnabled: Boolean,
        regime: MarketRegime,
        healthScore: Double
    ): Double {
        val absolute = absoluteFloorKrw.coerceAtLeast(0.0)
        if (!dynamicEnabled) return absolute
        val relative = percentile(values, percentileThreshold)
        val base = max(absolute, relative)
        // A crash regime or a health score below 40 raises the bar to at least the 75th
        // percentile. For example, floor 1e9 and p75 5e9 give 5e9.
        return if (regime == MarketRegime.CRASH || healthScore < 40.0) {
            max(base, percentile(values, 0.75))
        } else {
            base
        }
    }

    fun decide(
        actualKrw: Double,
        requiredKrw: Double,
        sortedValues: List<Double>
    ): LiquidityFilterDecision {
        val values = sortedValues.filter { it.isFinite() && it >= 0.0 }.sortedDescending()
        val total = values.size
        // With no usable values the result never passes. The detail only tells whether a positive,
        // finite threshold already exists.
        if (total == 0) {
            val ready = requiredKrw.isFinite() && requiredKrw > 0.0
            return LiquidityFilterDecision(
                false,
                "LIQUIDITY_UNINITIALIZED",
                actualKrw,
                requiredKrw,
                0.0,
                0,
                0,
                0.0,
                if (ready) {
                    "LIQUIDITY_RANK_PENDING actual=${krwText(actualKrw)} required=${krwText(requiredKrw)}"
                } else {
                    "LIQUIDITY_UNINITIALIZED required/rank 계산 전"
                }
            )
        }
        // 1-based position of the first value not above actualKrw in descending order
        val rank = (values.indexOfFirst { it <= actualKrw }.let { index ->
            if (index < 0) values.size else index + 1
        })
        // This is the share of markets at or below `actualKrw`. In descending [5,4,3,2,1], an
        // actual of 3 gives rank 3/5 and 0.6.
        val percentileLocal = values.count { it <= actualKrw }.toDouble() / total.toDouble()
        val ratioPct = if (requiredKrw > 0.0) actualKrw / requiredKrw * 100.0 else 100.0
        // A threshold of zero or less passes everything and reports a ratio of 100. Otherwise a
        // NaN or infinite actual fails.
        val pass = requiredKrw <= 0.0 || (actualKrw.isFinite() && actualKrw >= requiredKrw)
        val cause = when {
            requiredKrw <= 0.0 -> "LIQUIDITY_FLOOR_DISABLED"
            pass -> "LIQUIDITY_PASS"
            else -> "LOW_24H_TRADE_VALUE"
        }
        val detail = if (pass) {
            "$cause actual=${krwText(actualKrw)} required=${krwText(requiredKrw)} rank=$rank/$total percentile=${"%.1f".format(100.0 * percentileLocal)}%"
        } else {
            "$cause actual=${krwText(actualKrw)} required=${krwText(requiredKrw)} ratio=${"%.1f".format(ratioPct)}% rank=$rank/$total percentile=${"%.1f".format(100.0 * percentileLocal)}%"
        }
        return LiquidityFilterDecision(
            pass,
            cause,
            actualKrw,
            requiredKrw,
            ratioPct,
            rank,
            total,
            percentileLocal,
            detail
        )
    }

    fun diagnose(
        tickers: Collection<TickerModel>,
        settings: TradingSettings,
        regime: MarketRegime,
        healthScore: Double,
        overblockingWarning: Boolean = false,
        overblockingMessage: String = ""
    ): LiquidityDiagnostics {
        val values = tickers.map { it.accTradePrice24h }.filter { it.isFinite() && it >= 0.0 }
        val thrKrw = requiredThreshold(
            values = values,
            absoluteFloorKrw = settings.min24hTradeValueKrw,
            percentileThreshold = settings.liquidityPercentileThreshold,
            dynamicEnabled = settings.dynamicLiquidityEnabled,
            regime = regime,
            healthScore = healthScore
        )
        // Uses the same >= rule as `decide`, so pass plus `rejectLowTradeValue` equals total.
        val pass = values.count { it >= thrKrw }
        return LiquidityDiagnostics(
            total = values.size,
            pass = pass,
            rejectLowTradeValue = values.size - pass,
            distribution = distribution(values),
            requiredKrw = thrKrw,
            percentileThreshold = settings.liquidityPercentileThreshold,
            overblockingWarning = overblockingWarning,
            overblockingMessage = overblockingMessage
        )
    }

    /**
     * Korean locale with grouping and no decimals, e.g. 1234567.8 becomes "1,234,568 KRW".
     */
    private fun krwText(value: Double): String = String.format(Locale.KOREA, "%,.0f KRW", value)
}
