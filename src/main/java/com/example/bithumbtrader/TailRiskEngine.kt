/*
 * Scores tail risk from 0 to 100 as HIGH, MEDIUM or LOW. It combines empirical 95% VaR and
 * expected shortfall of recent returns with health, exposure and a bear-regime penalty. With fewer
 * than 10 finite returns it gives a fixed LOW default.
 */
package com.example.bithumbtrader

import kotlin.math.abs

object TailRiskEngine {
    fun evaluate(recentReturns: List<Double>, healthScore: Double, regime: MarketRegime, portfolioExposurePercent: Double): TailRiskSnapshot {
        val clean = recentReturns.filter { it.isFinite() }.sorted()
        if (clean.size < 10) return TailRiskSnapshot(30.0, "LOW", -2.5, -3.5, "표본 부족으로 보수적 기본값 적용")
        // This picks the 5% quantile index, rounding down: 20 returns give 0.95, so index 0 (the
        // worst), and 100 returns give 4.95, so index 4.
        val varIndex = ((clean.size - 1) * 0.05).toInt().coerceIn(0, clean.lastIndex)
        val var95 = clean[varIndex].coerceAtMost(0.0)
        val es95 = clean.take((varIndex + 1).coerceAtLeast(1)).average().coerceAtMost(var95)
        // For example, ES -3, health 80 and exposure 50 give 30 + 7 + 10 = 47, which is MEDIUM.
        var tail = abs(es95) * 10.0 + (100.0 - healthScore) * 0.35 + portfolioExposurePercent * 0.2
        if (regime == MarketRegime.CRASH || regime == MarketRegime.STRONG_BEAR) tail += 30.0
        tail = tail.coerceIn(0.0, 100.0)
        val level = if (tail >= 75.0) "HIGH" else if (tail >= 45.0) "MEDIUM" else "LOW"
        return TailRiskSnapshot(tail, level, var95, es95, "95% VaR ${"%.2f".format(var95)}%, ES ${"%.2f".format(es95)}%, TailScore ${tail.toInt()} ($level)")
    }
}
