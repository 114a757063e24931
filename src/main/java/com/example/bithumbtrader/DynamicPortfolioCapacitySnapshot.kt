/*
 * Holds one immutable reading of portfolio risk and cash capacity, with a flag, reason code and
 * detail text saying whether another entry is allowed.
 */
package com.example.bithumbtrader

/**
 * Defaults describe an empty portfolio: no positions, zero heat, the full 5 percent risk budget
 * remaining, and entry available.
 */
data class DynamicPortfolioCapacitySnapshot(
    val positionCount: Int = 0,
    val portfolioHeatKrw: Double = 0.0,
    val portfolioHeatPercent: Double = 0.0,
    val maxOpenRiskPercent: Double = 5.0,
    val remainingRiskBudgetPercent: Double = 5.0,
    val remainingRiskBudgetKrw: Double = 0.0,
    val availableCashKrw: Double = 0.0,
    val cashReserveKrw: Double = 0.0,
    val projectedCashPercent: Double = 100.0,
    val correlatedExposurePercent: Double = 0.0,
    val hardCap: Int = 8,
    val minimumViableOrderKrw: Double = 8000.0,
    val additionalEntryAvailable: Boolean = true,
    val blockReasonCode: String = "AVAILABLE",
    val detail: String = "추가 진입 가능"
)
