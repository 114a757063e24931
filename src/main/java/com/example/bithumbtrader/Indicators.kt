/*
 * Computes the price indicators EMA, RSI, MACD and volatility from lists of values. Each indicator
 * maps infinite or NaN results to zero through `safe`, and `macd` is built from two calls to
 * `ema`.
 */
package com.example.bithumbtrader

import kotlin.math.pow
import kotlin.math.sqrt

object Indicators {
    fun ema(values: List<Double>, period: Int): Double {
        val clean = values.filter { !it.isInfinite() && !it.isNaN() && it > 0.0 }
        if (clean.isEmpty()) return 0.0
        // Period 9 gives k = 0.2, so each new value carries 20% weight.
        val k = 2.0 / (period + 1)
        // Seeds with the oldest clean value rather than an average.
        var ema = clean.first()
        clean.drop(1).forEach { ema = it * k + ema * (1 - k) }
        return safe(ema)
    }

    fun rsi(values: List<Double>, period: Int = 14): Double {
        // Returns a neutral 50 until more than `period` values exist.
        if (values.size <= period) return 50.0
        val recent = values.takeLast(period + 1)
        var gains = 0.0
        var losses = 0.0
        recent.zipWithNext().forEach { (prev, next) ->
            val diff = next - prev
            // Uses plain sums over the last period moves, so gains 3 and losses 1 give rs 3 and
            // RSI 75.
            if (diff >= 0) gains += diff else losses -= diff
        }
        if (losses == 0.0) return 100.0
        val rs = gains / losses
        return (100.0 - (100.0 / (1.0 + rs))).coerceIn(0.0, 100.0)
    }

    /**
     * Only the 12/26 EMA difference, with no signal line.
     */
    fun macd(values: List<Double>): Double = safe(ema(values, 12) - ema(values, 26))

    fun volatility(values: List<Double>): Double {
        if (values.size < 2) return 0.0
        val returns = values.zipWithNext().mapNotNull { (prev, next) ->
            if (prev <= 0.0) null else ((next - prev) / prev).takeIf { !it.isInfinite() && !it.isNaN() }
        }
        if (returns.isEmpty()) return 0.0
        val mean = returns.average()
        // Population variance of simple returns, dividing by the count rather than count minus
        // one.
        val variance = returns.sumOf { (it - mean).pow(2) } / returns.size.toDouble()
        return safe(sqrt(variance))
    }

    fun safe(value: Double): Double = if (value.isInfinite() || value.isNaN()) 0.0 else value
}
