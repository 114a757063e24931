/*
 * Holds summary figures from reentry research as one immutable value.
 */
package com.example.bithumbtrader

/**
 * With no arguments it gives zero counts, zero averages, default churn stats and the
 * DATA_INSUFFICIENT warning.
 */
data class SmartReentryResearchStats(
    val attempts: Int = 0,
    val reentries: Int = 0,
    val reentryWins: Int = 0,
    val reentryLosses: Int = 0,
    val averageReentryPnl: Double = 0.0,
    val profitGivenBack: Double = 0.0,
    val sameWaveCount: Int = 0,
    val churn: ReentryChurnStats = ReentryChurnStats(),
    val warning: String = "DATA_INSUFFICIENT"
)
