/*
 * Immutable data class recording one capital-state reading; since every field has a default, an
 * empty constructor gives zero equity, NORMAL state and active trading.
 */
package com.example.bithumbtrader

/**
 * All properties are val, so a changed reading means calling copy() with the new fields.
 */
data class AutonomousCapitalSnapshot(
    val totalEquity: Double = 0.0,
    val peakEquity: Double = 0.0,
    val protectedReserve: Double = 0.0,
    val tradingCapital: Double = 0.0,
    val capitalState: CapitalGrowthState = CapitalGrowthState.NORMAL,
    val growthConfidence: Double = 70.0,
    val riskBudgetKrw: Double = 0.0,
    val positionSizeMultiplier: Double = 1.0,
    val reinvestmentRatio: Double = 0.50,
    val drawdownFromPeakPercent: Double = 0.0,
    val ruinRisk: RuinRiskLevel = RuinRiskLevel.INSUFFICIENT_SAMPLE,
    val tradingActive: Boolean = true,
    val reason: String = "정상"
)
