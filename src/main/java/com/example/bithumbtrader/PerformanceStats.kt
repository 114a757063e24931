/*
 * Bundles summary trading performance figures, and every field defaults to zero.
 */
package com.example.bithumbtrader

data class PerformanceStats(
    val sampleCount: Int = 0,
    val winRate: Double = 0.0,
    val profitFactor: Double = 0.0,
    val maxDrawdownPercent: Double = 0.0,
    val expectedReturnPercent: Double = 0.0
)
