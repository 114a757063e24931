/*
 * Aggregate performance figures for one counterfactual exit type. Each metric defaults to zero and
 * the status defaults to ExitValidationStatus.RESEARCH.
 */
package com.example.bithumbtrader

data class CounterfactualExitSummary(
    val type: CounterfactualExitType,
    val tradeCount: Int = 0,
    val winRate: Double = 0.0,
    val netReturnPercent: Double = 0.0,
    val profitFactor: Double = 0.0,
    val expectancyPercent: Double = 0.0,
    val mddPercent: Double = 0.0,
    val mfeCaptureRatio: Double = 0.0,
    val averageHoldingMinutes: Double = 0.0,
    val status: ExitValidationStatus = ExitValidationStatus.RESEARCH
)
