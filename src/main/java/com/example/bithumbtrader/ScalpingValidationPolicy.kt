/*
 * Turns shadow-trading statistics into a pass or fail result, checking rules in fixed order so the
 * first failing rule names the reason.
 */
package com.example.bithumbtrader

/** 그림자매매 검증 통과 판단. */
object ScalpingValidationPolicy {
    fun validate(
        sampleCount: Int,
        winRate: Double,
        profitFactor: Double,
        expectancyPercent: Double,
        maxDrawdownPercent: Double,
        minimumSamples: Int = 30
    ): ScalpingValidationResult {
        if (sampleCount < minimumSamples) {
            return ScalpingValidationResult(false, "INSUFFICIENT_SAMPLE")
        }
        // Checked before the general edge rule so a win rate (a fraction) of 0.85 or more without
        // positive expectancy gets its own reason.
        if (winRate >= 0.85 && expectancyPercent <= 0.0) {
            return ScalpingValidationResult(false, "HIGH_WIN_RATE_LOW_EXPECTANCY")
        }
        if (profitFactor < 1.10 || expectancyPercent <= 0.0) {
            return ScalpingValidationResult(false, "RISK_ADJUSTED_EDGE_INSUFFICIENT")
        }
        // Drawdown is a negative percent, so -15 or lower fails.
        if (maxDrawdownPercent <= -15.0) {
            return ScalpingValidationResult(false, "MDD_TOO_HIGH")
        }
        return ScalpingValidationResult(true, "SHADOW_VALIDATION_PASS")
    }
}
