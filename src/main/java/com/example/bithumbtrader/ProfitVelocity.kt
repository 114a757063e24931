/*
 * Immutable velocity reading; defaults mean UNKNOWN, zero return and slope, no samples.
 */
package com.example.bithumbtrader

data class ProfitVelocity(
    val state: ProfitVelocityState = ProfitVelocityState.UNKNOWN,
    val returnPercent: Double = 0.0,
    val slopePercentPerMinute: Double = 0.0,
    val sampleCount: Int = 0
)
