/*
 * Compares a fixed-baseline PnL series with a regime-adaptive one. Each series is first turned
 * into summary stats by StrategyPerformanceEngine.fromPnlRates. Each side is then scored as
 * expected return minus half its absolute max drawdown, and a winner is named only when one score
 * leads by more than 0.05.
 */
package com.example.bithumbtrader

import kotlin.math.abs

/** 국면 세트 Shadow 비교. 기준 대안(고정) vs 적응 후보. 자동 OTA 없음. */
object RegimeSetShadowEngine {
    const val MIN_SAMPLE = 15

    fun compare(
        baselinePnls: List<Double>,
        adaptivePnls: List<Double>
    ): RegimeSetShadowComparison {
        val base = StrategyPerformanceEngine.fromPnlRates(baselinePnls)
        val adaptive = StrategyPerformanceEngine.fromPnlRates(adaptivePnls)
        // The smaller of the two sample counts decides, so one short series blocks the verdict
        // however long the other is.
        val n = minOf(base.sampleCount, adaptive.sampleCount)
        if (n < MIN_SAMPLE) {
            return RegimeSetShadowComparison(
                base.expectedReturnPercent, adaptive.expectedReturnPercent,
                base.maxDrawdownPercent, adaptive.maxDrawdownPercent,
                n, "INSUFFICIENT_SAMPLE", "국면 세트 Shadow 표본 부족 ($n/$MIN_SAMPLE)"
            )
        }
        // 위험조정: 기대수익 - |MDD|*0.5
        val baseScore = base.expectedReturnPercent - abs(base.maxDrawdownPercent) * 0.5
        val adaptiveScore = adaptive.expectedReturnPercent - abs(adaptive.maxDrawdownPercent) * 0.5
        val winner = when {
            // Example: an adaptive score of 1.10 against 1.00 wins, while 1.04 against 1.00 falls
            // inside the 0.05 margin and gives TIE.
            adaptiveScore > baseScore + 0.05 -> "REGIME_ADAPTIVE"
            baseScore > adaptiveScore + 0.05 -> "FIXED_BASELINE"
            else -> "TIE"
        }
        val rec = when (winner) {
            "REGIME_ADAPTIVE" -> "국면 적응 세트가 위험조정 기대수익 우위 — 추천 유지(자동 OTA 없음)"
            "FIXED_BASELINE" -> "고정 기준선이 우위 — 국면 세트 자동적용 재검토 권고"
            else -> "차이 미미 — 현상 유지"
        }
        return RegimeSetShadowComparison(
            base.expectedReturnPercent, adaptive.expectedReturnPercent,
            base.maxDrawdownPercent, adaptive.maxDrawdownPercent,
            n, winner, rec
        )
    }
}
