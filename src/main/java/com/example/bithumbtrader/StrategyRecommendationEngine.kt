package com.example.bithumbtrader

/**
 * Converts a PerformanceStats snapshot into a single parameter-adjustment
 * proposal: stats -> RecommendationProposal? (null when no action warranted).
 */
object StrategyRecommendationEngine {

    // ── Tunable constants ───────────────────────────────────────────────────
    const val MIN_SAMPLES = 30

    // ── Improvement-guard tolerances ────────────────────────────────────────
    /** Candidate winRate may not be more than 2 pp below baseline. */
    private const val WIN_RATE_TOLERANCE = 0.02
    /** Candidate profitFactor may not be more than 0.05 below baseline. */
    private const val PROFIT_FACTOR_TOLERANCE = 0.05
    const val MIN_VALIDATION_SAMPLES = 15

    fun propose(stats: PerformanceStats): RecommendationProposal? {
        // Fewer than MIN_SAMPLES trades gives no proposal at all, even during a losing or drawdown
        // period.
        if (stats.sampleCount < MIN_SAMPLES) return null

        // Rule 1 — losing period, checked first
        if (stats.winRate < 0.40 && stats.profitFactor < 1.0) {
            // winRate is a 0–1 fraction, so 0.375 prints as "37.5"; format uses the default
            // locale's decimal separator.
            val wr = "%.1f".format(stats.winRate * 100)
            val pf = "%.2f".format(stats.profitFactor)
            return RecommendationProposal(
                reason = "승률 $wr%, Profit Factor ${pf}로 부진 — 진입 기준 강화(Score +5) 및 손절 타이트닝(+0.5%p) 제안",
                scoreThresholdDelta = 5.0,
                stopLossDelta = 0.5
            )
        }

        // Rule 2 — excessive drawdown
        if (stats.maxDrawdownPercent <= -15.0) {
            // The drawdown is negative, so -18.23 triggers this rule and prints as "-18.2".
            val dd = "%.1f".format(stats.maxDrawdownPercent)
            return RecommendationProposal(
                reason = "누적 최대 낙폭 ${dd}%로 과도 — 동시 보유 종목 축소(-1) 및 Trailing Stop 강화(-0.5%p) 제안",
                trailingStopDelta = -0.5,
                maxPositionsDelta = -1
            )
        }

        // Rule 3 — strong and stable: careful growth proposal
        val isStrongAndStable = stats.winRate > 0.60
                && stats.profitFactor > 1.5
                && stats.expectedReturnPercent > 0.0
        // Rules return on first match, so loosening is proposed only when neither risk rule fired.
        if (isStrongAndStable) {
            val wr = "%.1f".format(stats.winRate * 100)
            val pf = "%.2f".format(stats.profitFactor)
            return RecommendationProposal(
                reason = "승률 $wr%, Profit Factor ${pf}로 안정적 — 진입 기준 소폭 완화(Score -3)로 기회 확대 제안",
                scoreThresholdDelta = -3.0
            )
        }

        return null
    }

    /**
     * Returns true only if candidate is a genuine improvement over baseline:
     * - sampleCount >= minSamples
     * - winRate and profitFactor not meaningfully worse (within tolerances)
     * - winRate or profitFactor is meaningfully better
     */
    fun isImprovement(
        candidate: PerformanceStats,
        baseline: PerformanceStats,
        minSamples: Int = MIN_VALIDATION_SAMPLES
    ): Boolean {
        if (candidate.sampleCount < minSamples) return false
        // With a baseline winRate of 0.55, this passes at 0.53 or more, while "better" needs over
        // 0.57.
        val winRateOk = candidate.winRate >= baseline.winRate - WIN_RATE_TOLERANCE
        val profitFactorOk = candidate.profitFactor >= baseline.profitFactor - PROFIT_FACTOR_TOLERANCE
        val winRateBetter = candidate.winRate > baseline.winRate + WIN_RATE_TOLERANCE
        val pfBetter = candidate.profitFactor > baseline.profitFactor + PROFIT_FACTOR_TOLERANCE
        // A gain in one metric cannot offset a drop beyond tolerance in the other; identical stats
        // return false.
        return winRateOk && profitFactorOk && (winRateBetter || pfBetter)
    }
}
