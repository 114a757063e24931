package com.example.bithumbtrader

/**
 * 국면 예측 정확도 검증기.
 *
 * - 실제 미래 평균 수익률과 예측 방향의 일치 여부를 측정
 * - 최소 샘플 20개 미만 → 판정 보류 (INSUFFICIENT_SAMPLE)
 */
object RegimeAccuracyValidator {

    /** 최소 샘플 수: 이 미만은 정확도 판정 보류 */
    const val MIN_SAMPLE = 20

    /**
     * 국면 예측이 실제 결과와 일치하는지 판정.
     *
     * 방향 Up 계열(STRONG_BULL/BULL/RECOVERY): 평균 forward return > +0.15% 이면 맞음
     * 방향 Down 계열(WEAK_BEAR/BEAR/STRONG_BEAR/CRASH): 평균 forward return < -0.15% 이면 맞음
     * SIDEWAYS: |평균 forward return| ≤ 1.0% 이면 맞음 (횡보장은 폭이 작음)
     * HIGH_VOLATILITY: |평균 forward return| ≥ 0.8% 이면 맞음 (변동성 있어야 함)
     * UNKNOWN: 판정 불가
     */
    fun isDirectionallyCorrect(predicted: MarketRegime, forwardAverageReturnPercent: Double): Boolean {
        return when (predicted) {
            // Returns from -0.15 to +0.15 count as wrong for both up and down predictions.
            MarketRegime.STRONG_BULL,
            MarketRegime.BULL,
            MarketRegime.RECOVERY -> forwardAverageReturnPercent > 0.15

            MarketRegime.WEAK_BEAR,
            MarketRegime.BEAR,
            MarketRegime.STRONG_BEAR,
            MarketRegime.CRASH -> forwardAverageReturnPercent < -0.15

            MarketRegime.SIDEWAYS -> kotlin.math.abs(forwardAverageReturnPercent) <= 1.0

            // Between 0.8 and 1.0 in absolute value, both SIDEWAYS and HIGH_VOLATILITY count as
            // correct.
            MarketRegime.HIGH_VOLATILITY -> kotlin.math.abs(forwardAverageReturnPercent) >= 0.8

            MarketRegime.UNKNOWN -> false
        }
    }

    /**
     * 관측 목록으로 정확도 통계 산출.
     *
     * @param observations 예측 + 실제 결과 쌍 목록
     */
    fun summarize(observations: List<RegimeAccuracyObservation>): RegimeAccuracyStats {
        // Empty input returns default stats here, so the divisions below never see a zero size.
        if (observations.isEmpty()) {
            return RegimeAccuracyStats()
        }

        val judged = observations.map { obs ->
            obs to isDirectionallyCorrect(obs.predicted, obs.forwardAverageReturnPercent)
        }

        val correctCount = judged.count { it.second }
        // Keyed by enum name; groupBy only creates non-empty groups, so each total is at least 1.
        val byRegime = judged.groupBy { it.first.predicted.name }
            .mapValues { (_, pairs) ->
                val correct = pairs.count { it.second }
                val total = pairs.size
                correct.toDouble() / total
            }

        // The rate is computed even below MIN_SAMPLE; only the verdict is withheld.
        val rate = correctCount.toDouble() / judged.size

        // 판정 코드
        val code = when {
            // Checked first so a small sample never gets a rate verdict; 10 of 10 correct still
            // gives INSUFFICIENT_SAMPLE.
            judged.size < MIN_SAMPLE -> "INSUFFICIENT_SAMPLE"
            // For example, 12 of 20 gives 0.60 (ACCEPTABLE), and 9 of 20 gives 0.45 (WEAK).
            rate >= 0.60 -> "ACCEPTABLE"
            rate >= 0.45 -> "WEAK"
            else -> "POOR"
        }

        val display = when (code) {
            "INSUFFICIENT_SAMPLE" -> "표본 ${judged.size}/$MIN_SAMPLE — 정확도 판정 보류"
            "ACCEPTABLE" -> "국면 방향 적중률 ${"%.0f".format(rate * 100)}% — 수용 가능"
            "WEAK" -> "국면 방향 적중률 ${"%.0f".format(rate * 100)}% — 약함, 세트 자동 강화만 유지"
            else -> "국면 방향 적중률 ${"%.0f".format(rate * 100)}% — 낮음, 보수 세트 우선"
        }

        return RegimeAccuracyStats(
            sampleCount = judged.size,
            correctCount = correctCount,
            accuracyRate = rate,
            byRegime = byRegime,
            status = code,
            message = display
        )
    }
}
