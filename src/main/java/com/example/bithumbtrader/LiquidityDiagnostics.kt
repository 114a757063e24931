/*
 * Immutable summary of a liquidity screening pass: counts, low-trade-value rejections, percentile
 * distribution, KRW threshold and an overblocking warning.
 */
package com.example.bithumbtrader

/**
 * Every field has a default, so LiquidityDiagnostics() builds a zeroed, warning-free instance.
 */
data class LiquidityDiagnostics(
    val total: Int = 0,
    val pass: Int = 0,
    val rejectLowTradeValue: Int = 0,
    val distribution: LiquidityDistribution = LiquidityDistribution(),
    val requiredKrw: Double = 0.0,
    val percentileThreshold: Double = 0.0,
    val overblockingWarning: Boolean = false,
    val overblockingMessage: String = ""
)
