/*
 * Holds one market's scalping inputs at a single timestamp: ticker price and age, orderbook age,
 * depth, imbalance, spread, micro-sample counts, returns over five windows, ATR, momentum and
 * several scores. The only behaviour, formatLog, flattens these values into one log line.
 */
package com.example.bithumbtrader

data class ScalpingInputSnapshot(
    val market: String,
    val timestamp: Long,
    val tickerPrice: Double?,
    val tickerAgeMs: Long?,
    val orderbookAgeMs: Long?,
    val bidDepth: Double?,
    val askDepth: Double?,
    val imbalance: Double?,
    val buyPressure: Double?,
    val spread: Double?,
    val microSampleCount10s: Int,
    val microSampleCount30s: Int,
    val microSampleCount1m: Int,
    val tradeIntensity: Double?,
    val volumeAcceleration: Double?,
    val return10s: Double?,
    val return30s: Double?,
    val return1m: Double?,
    val return3m: Double?,
    val return5m: Double?,
    val atr: Double?,
    val momentum: Double?,
    val momentumSlope: Double?,
    val strategyScore: Double?,
    val aiScore: Double?,
    val entryTimingScore: Double?,
    val chaseScore: Double?,
    val shortEdge: Double?
) {
    /**
     * Builds a single space-separated key=value line prefixed SCALP_INPUT_SNAPSHOT. Every key is
     * written even when its value is missing, because the elvis operator prints the literal text
     * null. Some keys are shorter aliases of the property names: r10s, slope, ai, timing and
     * chase.
     */
    fun formatLog(): String {
        return buildString {
            append("SCALP_INPUT_SNAPSHOT market=$market ts=$timestamp")
            append(" tickerPrice=${tickerPrice ?: "null"} tickerAgeMs=${tickerAgeMs ?: "null"}")
            append(" orderbookAgeMs=${orderbookAgeMs ?: "null"} bidDepth=${bidDepth ?: "null"} askDepth=${askDepth ?: "null"}")
            append(" imbalance=${imbalance ?: "null"} buyPressure=${buyPressure ?: "null"} spread=${spread ?: "null"}")
            // The three sample counts are non-null Int, so they print directly, with zero shown as
            // 0.
            append(" micro10s=$microSampleCount10s micro30s=$microSampleCount30s micro1m=$microSampleCount1m")
            append(" tradeIntensity=${tradeIntensity ?: "null"} volumeAcceleration=${volumeAcceleration ?: "null"}")
            append(" r10s=${return10s ?: "null"} r30s=${return30s ?: "null"} r1m=${return1m ?: "null"} r3m=${return3m ?: "null"} r5m=${return5m ?: "null"}")
            append(" atr=${atr ?: "null"} momentum=${momentum ?: "null"} slope=${momentumSlope ?: "null"}")
            append(" strategy=${strategyScore ?: "null"} ai=${aiScore ?: "null"} timing=${entryTimingScore ?: "null"} chase=${chaseScore ?: "null"}")
            append(" shortEdge=${shortEdge ?: "null"}")
        }
    }
}
