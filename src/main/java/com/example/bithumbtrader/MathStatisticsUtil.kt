/*
 * Stateless statistics helpers that discard NaN and infinite inputs first and return 0.0 when no
 * usable values remain.
 */
package com.example.bithumbtrader

import kotlin.math.min

object MathStatisticsUtil {

    fun mean(values: List<Double>): Double {
        val clean = values.filter { !it.isInfinite() && !it.isNaN() }
        if (clean.isEmpty()) return 0.0
        return clean.average()
    }

    fun median(values: List<Double>): Double {
        val clean = values.filter { !it.isInfinite() && !it.isNaN() }.sorted()
        if (clean.isEmpty()) return 0.0
        val size = clean.size

        return if (size % 2 == 1) {
            clean[size / 2]
        } else {
            (clean[size / 2 - 1] + clean[size / 2]) / 2.0
        }
    }

    fun trimmedMean(values: List<Double>, trimPercent: Double = 0.1): Double {
        val clean = values.filter { !it.isInfinite() && !it.isNaN() }.sorted()
        // Fewer than five clean values are too few to trim, so the plain mean is returned.
        if (clean.size < 5) return mean(clean)

        // Capping at (size - 1) / 2 always leaves at least one element; for example, 10 values at
        // 0.1 trim one from each end and average the middle eight.
        val k = min((clean.size * trimPercent).toInt(), (clean.size - 1) / 2)
        val trimmed = clean.subList(k, clean.size - k)

        return if (trimmed.isNotEmpty()) {
            trimmed.average()
        } else {
            mean(clean)
        }
    }
}
