/*
 * Maps reaction statistics and a drift flag to one research question by first matching rule, or
 * null.
 */
package com.example.bithumbtrader

object ResearchHypothesisEngine {
    fun generate(stats: NewsReactionStats, drift: Pair<Boolean, String?>): String? {
        return when {
            // A missing horizon-5 average reads as 0.0, which fails the negative check.
            stats.sampleCount >= 20 &&
                (stats.averageReturnByHorizon[5] ?: 0.0) < 0.0 ->
                "뉴스 발생 후 5분 대기 진입이 즉시 진입보다 유리한가?"
            drift.first -> "최근 시장에서 기존 뉴스 영향 패턴이 약화되었는가?"
            stats.sampleCount >= 20 && stats.predictionAccuracy < 0.55 ->
                "뉴스 Impact 80 이상 신호의 과신을 줄이면 예측력이 개선되는가?"
            else -> null
        }
    }
}
