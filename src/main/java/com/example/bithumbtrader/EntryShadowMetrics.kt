/*
 * One policy's replay result from compare: trade count, performance ratios, percent returns and
 * excursions, and missed winners.
 */
package com.example.bithumbtrader

data class EntryShadowMetrics(
    val policy: EntryShadowPolicy,
    val trades: Int = 0,
    val winRate: Double = 0.0,
    val profitFactor: Double = 0.0,
    val expectancyPercent: Double = 0.0,
    val mddPercent: Double = 0.0,
    val netReturnPercent: Double = 0.0,
    val averageMfe: Double = 0.0,
    val averageMae: Double = 0.0,
    val missedWinners: Int = 0
)
