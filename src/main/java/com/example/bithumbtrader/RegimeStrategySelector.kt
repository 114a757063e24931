/*
 * Builds a recommended allocation for the current market regime from the regime snapshot, the
 * health score and per-regime strategy performance rows. A crash regime, a crash health level or a
 * score under 40 returns a single NO_TRADE weight of 100. Otherwise the top three qualifying
 * strategies get 45/25/25 and the remainder goes to CASH. With no qualifying rows, it falls back
 * to CURRENT 70 and CASH 30.
 */
package com.example.bithumbtrader

/**
 * 시장별 전략 자동 선택 엔진.
 *
 * 국면(Regime) + Health + 시장별 전략 성과를 조합해 권장 비중을 산출한다.
 * - 국면별 성과 우수 전략에 가중치 부여
 * - Crash/저건강 시 신규 진입 금지
 */
object RegimeStrategySelector {

    /**
     * Rows with fewer samples than this are ignored. If every row falls below it, the fallback is
     * used.
     */
    const val MIN_SAMPLE = 10

    fun select(
        regime: MarketRegimeSnapshot,
        performances: List<RegimeStrategyPerformanceEntity>,
        health: MarketHealthScore
    ): RegimeSelectorResult {
        // The score test is strict, so a score of exactly 40.0 passes.
        if (regime.regime == MarketRegime.CRASH || health.level == MarketHealthLevel.CRASH || health.score < 40.0) {
            return RegimeSelectorResult(
                regime.regime, regime.confidence, noTrade = true,
                weights = listOf(RegimeStrategyWeight("NO_TRADE", 100.0, "급락/건강도 위험")),
                reason = "Crash 또는 낮은 Market Health — 신규 진입 금지 추천"
            )
        }

        // Rows are matched on the enum name string. Clamping only affects ordering, so returns of
        // 150 and 300 both rank as 100 and keep their input order.
        val candidates = performances
            .filter { it.regime == regime.regime.name && it.sampleCount >= MIN_SAMPLE }
            .sortedByDescending { it.riskAdjustedReturn.coerceIn(-100.0, 100.0) }

        // 표본이 없으면 기존 전략 유지 + 현금 완충으로 폴백
        if (candidates.isEmpty()) {
            val fallback = listOf(
                RegimeStrategyWeight("CURRENT", 70.0, "표본 부족으로 기존 전략 유지"),
                RegimeStrategyWeight("CASH", 30.0, "불확실성 완충")
            )
            return RegimeSelectorResult(regime.regime, regime.confidence, false, fallback,
                "현재 국면의 전략별 표본 부족 — 기존 전략 유지 추천")
        }

        val top = candidates.first()
        // With three candidates the weights are 45+25+25=95, leaving CASH 5. With two the split is
        // 45+25, leaving CASH 30. With one it is 45, leaving CASH 55.
        val weights = candidates.take(3).mapIndexed { i, e ->
            RegimeStrategyWeight(
                e.strategy,
                weightPercent = if (i == 0) 45.0 else 25.0,
                reason = "${e.strategy} 국면 성과: PF ${"%.2f".format(e.profitFactor)}, MDD ${"%.1f".format(e.maxDrawdownPercent)}%"
            )
        }.toMutableList()

        val used = weights.sumOf { it.weightPercent }
        weights.add(RegimeStrategyWeight("CASH", (100.0 - used).coerceAtLeast(5.0), "국면 불확실성 및 리스크 완충"))

        return RegimeSelectorResult(
            regime.regime, regime.confidence, noTrade = false, weights,
            reason = "${top.strategy}가 ${regime.regime.name}에서 Risk Adjusted Return 우수 — 추천만 생성"
        )
    }
}
