/*
 * Compares the champion shadow portfolio with its highest-scoring challenger and labels the result
 * for manual promotion review. Challengers that share the champion's strategy, or that have fewer
 * than MIN_SAMPLE trades, are dropped first. If none remain, only the champion's score is
 * reported.
 */
package com.example.bithumbtrader

object ChampionChallengerEngine {
    const val MIN_SAMPLE = 10
    const val MIN_IMPROVEMENT = 0.05

    fun evaluate(
        champion: ShadowPortfolioEntity?,
        challengers: List<ShadowPortfolioEntity>
    ): ChampionChallengerState {
        // With no champion, every other field keeps its default, including the INSUFFICIENT_SAMPLE
        // status.
        if (champion == null) return ChampionChallengerState(reason = "Champion 데이터 없음")
        val eligible = challengers
            .filter { it.strategy != champion.strategy && it.tradeCount >= MIN_SAMPLE }
        val best = eligible.maxByOrNull { ShadowSimulationEngine.riskAdjustedScore(it) }
            ?: return ChampionChallengerState(
                champion = champion.strategy,
                status = "INSUFFICIENT_SAMPLE",
                championScore = ShadowSimulationEngine.riskAdjustedScore(champion),
                reason = "Challenger 최소 표본 부족"
            )
        val championScore = ShadowSimulationEngine.riskAdjustedScore(champion)
        val challengerScore = ShadowSimulationEngine.riskAdjustedScore(best)
        // The margin is absolute. A champion score of 0.30 needs a challenger score of at least
        // 0.35, so 0.34 stays TESTING.
        val requiredScore = championScore + MIN_IMPROVEMENT
        val status = if (challengerScore >= requiredScore) "PROMOTION_CANDIDATE" else "TESTING"
        val reason = if (status == "PROMOTION_CANDIDATE") "Challenger가 Risk Adjusted Score 개선 — 수동 승격 검토" else "아직 Champion 대비 의미 있는 개선 없음"
        return ChampionChallengerState(
            champion = champion.strategy,
            challenger = best.strategy,
            status = status,
            championScore = championScore,
            challengerScore = challengerScore,
            sampleCount = best.tradeCount,
            reason = reason
        )
    }
}
