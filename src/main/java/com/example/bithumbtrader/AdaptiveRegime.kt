/*
 * Population standard deviation of the finite values, times 100; fewer than two values gives 0,
 * e.g. [1, 3] gives 100.
 */
package com.example.bithumbtrader

fun adaptiveRegimeVolatility(values: List<Double>): Double {
    val clean = values.filter { !it.isInfinite() && !it.isNaN() }
    if (clean.size < 2) return 0.0
    val mean = clean.average()
    return kotlin.math.sqrt(clean.sumOf { (it - mean) * (it - mean) } / clean.size) * 100.0
}
