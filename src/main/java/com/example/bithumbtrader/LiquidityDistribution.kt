/*
 * Holds the p10 to p90 percentile cut points of a distribution, each defaulting to zero.
 */
package com.example.bithumbtrader

data class LiquidityDistribution(
    val p10: Double = 0.0,
    val p25: Double = 0.0,
    val p50: Double = 0.0,
    val p75: Double = 0.0,
    val p90: Double = 0.0
)
