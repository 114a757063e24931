/*
 * Immutable record of one profit-protection reading, holding equity figures, derived returns and
 * giveback, plus the resulting state, level, size multiplier and entry decision.
 */
package com.example.bithumbtrader

/**
 * Defaults form a neutral reading: zero equity, NORMAL, level 0, multiplier 1.0, entries allowed.
 */
data class ProfitProtectionSnapshot(
    val dayStartEquity: Double = 0.0,
    val currentEquity: Double = 0.0,
    val dayPeakEquity: Double = 0.0,
    val dailyReturnPercent: Double = 0.0,
    val peakReturnPercent: Double = 0.0,
    val drawdownFromPeakPercent: Double = 0.0,
    val givebackPercentPoints: Double = 0.0,
    val state: ProfitProtectionState = ProfitProtectionState.NORMAL,
    val level: Int = 0,
    val positionSizeMultiplier: Double = 1.0,
    val newEntryAllowed: Boolean = true,
    val reason: String = ""
)
