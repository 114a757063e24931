/*
 * Maps trade statistics to a ruin risk level through fixed thresholds checked from most to least
 * severe, so the first matching tier wins; fewer than eight samples give INSUFFICIENT_SAMPLE.
 */
package com.example.bithumbtrader

object RiskOfRuinEstimator {
    fun estimate(winRate: Double, profitFactor: Double, sampleCount: Int, lossStreak: Int, tailRisk: TailRiskSnapshot): RuinRiskLevel {
        if (sampleCount < 8) return RuinRiskLevel.INSUFFICIENT_SAMPLE
        return when {
            lossStreak >= 8 || tailRisk.score >= 85.0 || (profitFactor < 0.6 && sampleCount >= 15) -> RuinRiskLevel.CRITICAL
            lossStreak >= 5 || tailRisk.score >= 65.0 || profitFactor < 0.85 -> RuinRiskLevel.HIGH
            lossStreak >= 3 || tailRisk.score >= 45.0 || winRate < 0.45 -> RuinRiskLevel.MEDIUM
            else -> RuinRiskLevel.LOW
        }
    }
}
