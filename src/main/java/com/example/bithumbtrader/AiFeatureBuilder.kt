/*
 * Turns a ticker and candle history into an eight-value feature vector, or an empty list when data
 * is short. Candles are time-sorted, and price features are taken relative to the current price so
 * they stay scale-free.
 */
package com.example.bithumbtrader

object AiFeatureBuilder {
    fun build(ticker: TickerModel?, candles: List<CandleModel>): List<Double> {
        val closes = candles.sortedBy { it.timestamp }.map { it.close }.filter { it.isFinite() && it > 0.0 }
        // Non-finite or non-positive volumes count as zero
        val volumes = candles.sortedBy { it.timestamp }.map { it.volume }.map { if (it.isFinite() && it > 0.0) it else 0.0 }
        val price = ticker?.tradePrice ?: closes.lastOrNull() ?: 0.0
        // At least 61 valid closes are needed so the 60-candle EMA and the four-back lookup have
        // data.
        if (price <= 0.0 || closes.size < 61) return emptyList()
        // Average of the 20 volumes before the last; the ratio falls to 0 when that average is not
        // positive.
        val volumeAvg = volumes.takeLast(21).dropLast(1).average()
        val volumeRatio = if (volumeAvg > 0.0) volumes.last() / volumeAvg else 0.0
        val micro = closes.takeLast(21).zipWithNext().mapNotNull { (a, b) ->
            if (a > 0.0) (b / a - 1.0).takeIf { it.isFinite() } else null
        }
        val microMean = micro.average()
        val microVol = if (micro.size > 1) kotlin.math.sqrt(micro.sumOf { (it - microMean) * (it - microMean) } / micro.size) else 0.0
        return listOf(
            Indicators.ema(closes.takeLast(5), 5) / price - 1.0,
            Indicators.ema(closes.takeLast(20), 20) / price - 1.0,
            Indicators.ema(closes.takeLast(60), 60) / price - 1.0,
            Indicators.rsi(closes, 14) / 100.0,
            (Indicators.ema(closes.takeLast(12), 12) - Indicators.ema(closes.takeLast(26), 26)) / price,
            kotlin.math.ln(volumeRatio.coerceAtLeast(0.0) + 1.0),
            if (closes[closes.size - 4] > 0.0) price / closes[closes.size - 4] - 1.0 else 0.0,
            microVol,
        )
    }
}
