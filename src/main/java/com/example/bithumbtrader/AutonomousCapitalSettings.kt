/*
 * Immutable data class of capital-management tuning values; each field has a default, so callers
 * can pass only the values they change.
 */
package com.example.bithumbtrader

data class AutonomousCapitalSettings(
    val baseRiskPercent: Double = 2.0,
    val normalReinvestmentRatio: Double = 0.50,
    val growthReinvestmentRatio: Double = 0.70,
    val cautionReinvestmentRatio: Double = 0.30,
    val defenseReinvestmentRatio: Double = 0.10,
    val reserveLockProfitPercent: Double = 20.0,
    val reserveAccumulationRatio: Double = 0.25,
    val dynamicCashBufferEnabled: Boolean = true
)
