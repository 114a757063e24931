package com.example.bithumbtrader

/**
 * capitalState and ruinRisk are plain strings, so any text can be stored.
 */
data class CapitalGrowthSnapshotEntity(
    val time: Long,
    val totalEquity: Double,
    val peakEquity: Double,
    val protectedReserve: Double,
    val tradingCapital: Double,
    val capitalState: String,
    val growthConfidence: Double,
    val riskBudgetKrw: Double,
    val positionSizeMultiplier: Double,
    val reinvestmentRatio: Double,
    val drawdownFromPeakPercent: Double,
    val ruinRisk: String,
    val tradingActive: Boolean,
    val reason: String
)
