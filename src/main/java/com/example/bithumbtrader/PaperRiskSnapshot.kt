/*
 * Carries the result of PaperRiskEngine.evaluate; its defaults describe a NORMAL state with full
 * position size, full risk budget, no threshold raise and trading active.
 */
package com.example.bithumbtrader

data class PaperRiskSnapshot(
    val state: PaperRiskState = PaperRiskState.NORMAL,
    val lossStreak: Int = 0,
    val positionSizeMultiplier: Double = 1.0,
    val thresholdOffset: Double = 0.0,
    val tradingActive: Boolean = true,
    val shadowCentric: Boolean = false,
    val isDailyLossWarning: Boolean = false,
    val reason: String = "정상",
    // autopsy 보호 힌트
    val autopsyProtectionHint: String = "NORMAL",
    // 남은 리스크 예산 배율
    val remainingRiskBudgetMultiplier: Double = 1.0,
)
