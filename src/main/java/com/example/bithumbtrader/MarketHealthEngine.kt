/*
 * Turns a regime snapshot plus anomaly, stale-ticker and API-error inputs into a 0 to 100 health
 * score with readable reasons. It starts at 100, subtracts a fixed penalty for each condition,
 * clamps the result and maps it to a level using two thresholds. Penalties stack, so several mild
 * conditions together can reach CRASH.
 */
package com.example.bithumbtrader

object MarketHealthEngine {
    // 절대 안전 임계값
    private const val CRASH_AVG_CHANGE_PERCENT = -5.0
    /**
     * Compared with breadthPositive as a fraction of rising markets, which the reason text shows
     * as a percentage by multiplying by 100.
     */
    private const val CRASH_BREADTH = 0.20
    /**
     * Scores below 40 give CRASH, below 70 CAUTION, otherwise HEALTHY.
     */
    private const val CRASH_THRESHOLD = 40.0
    private const val CAUTION_THRESHOLD = 70.0

    fun evaluate(
        regime: MarketRegimeSnapshot,
        anomalyCount: Int,
        tickerStale: Boolean,
        apiError: Boolean
    ): MarketHealthScore {
        var score = 100.0
        val reasons = mutableListOf<String>()

        when (regime.regime) {
            MarketRegime.STRONG_BEAR, MarketRegime.BEAR, MarketRegime.WEAK_BEAR -> {
                score -= 30
                reasons.add("하락장 국면")
            }
            MarketRegime.CRASH -> {
                score -= 45
                reasons.add("급락 국면")
            }
            MarketRegime.HIGH_VOLATILITY -> {
                score -= 20
                reasons.add("고변동성 국면")
            }
            // Sideways deducts 5 without adding a reason, and regimes not listed here deduct
            // nothing.
            MarketRegime.SIDEWAYS -> score -= 5
            MarketRegime.UNKNOWN -> {
                score -= 10
                reasons.add("국면 판정 표본 부족")
            }
            else -> {}
        }

        // 절대 급락 신호 감지
        if (regime.sampleCount >= MarketRegimeClassifier.MIN_SAMPLES &&
            regime.averageChangeRatePercent <= CRASH_AVG_CHANGE_PERCENT &&
            regime.breadthPositive <= CRASH_BREADTH
        ) {
            // Applies on top of the regime penalty and only with enough samples; a CRASH regime
            // that also meets it scores 100 - 45 - 40 = 15.
            score -= 40
            reasons.add(
                "급락 신호(평균 ${"%.1f".format(regime.averageChangeRatePercent)}%, " +
                    "상승비중 ${"%.0f".format(regime.breadthPositive * 100)}%)"
            )
        }

        if (anomalyCount > 0) {
            // Each anomaly costs 8 points, so 2 anomalies in a BEAR regime give 100 - 30 - 16 =
            // 54, which is CAUTION.
            score -= anomalyCount * 8.0
            reasons.add("이상 징후 ${anomalyCount}건 감지")
        }
        if (tickerStale) {
            score -= 15
            reasons.add("시세 갱신 지연")
        }
        if (apiError) {
            score -= 15
            reasons.add("API 오류 지속")
        }

        // Clamping stops large penalties from going below 0; for example, 13 anomalies alone would
        // give -4 before clamping.
        score = score.coerceIn(0.0, 100.0)
        val level = when {
            score < CRASH_THRESHOLD -> MarketHealthLevel.CRASH
            score < CAUTION_THRESHOLD -> MarketHealthLevel.CAUTION
            else -> MarketHealthLevel.HEALTHY
        }

        return MarketHealthScore(
            score = score,
            level = level,
            reasons = reasons,
            computedAt = System.currentTimeMillis()
        )
    }
}
