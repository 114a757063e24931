/*
 * Holds a fixed table of parameter sets, one per listed regime, plus a lookup by regime. Moving
 * from SET_STRONG_BULL toward SET_CRASH, the first two values rise from -4.0/-3.0 to 25.0/20.0.
 * The following three values fall from 1.05–1.15 to 0.50. Only SET_CRASH passes the positional
 * boolean as true, along with a sixth value of -50 and a seventh of 0.0.
 */
package com.example.bithumbtrader

/**
 * 국면별 기본 전략 파라미터 세트.
 */
object RegimeStrategySetCatalog {

    /**
     * Each call builds a new list, so callers that modify the returned sets do not affect later
     * calls.
     */
    fun defaults(): List<RegimeStrategyParameterSet> = listOf(
        RegimeStrategyParameterSet("SET_STRONG_BULL", MarketRegime.STRONG_BULL, "강세장 공격",
            -4.0, -3.0, 1.05, 1.15, 1.10, 1, 1.05, 2.0, -3.0,
            description = "강한 상승 국면에서 완만한 진입 완화 + 익절 여유"),
        RegimeStrategyParameterSet("SET_BULL", MarketRegime.BULL, "상승장 표준",
            -2.0, -2.0, 1.00, 1.05, 1.00, 0, 1.00, 0.0, -2.0, description = "상승 국면 기준 세트"),
        RegimeStrategyParameterSet("SET_SIDEWAYS", MarketRegime.SIDEWAYS, "횡보 보수",
            3.0, 3.0, 0.90, 0.85, 0.90, 0, 0.85, -2.0, 3.0,
            description = "횡보에서는 진입 기준을 높이고 포지션을 축소"),
        RegimeStrategyParameterSet("SET_HIGH_VOL", MarketRegime.HIGH_VOLATILITY, "고변동 방어",
            6.0, 5.0, 0.75, 0.90, 0.75, -1, 0.60, -5.0, 8.0,
            description = "고변동성에서는 손절을 타이트하게, 주문비중 축소"),
        RegimeStrategyParameterSet("SET_WEAK_BEAR", MarketRegime.WEAK_BEAR, "약세 축소",
            5.0, 5.0, 0.80, 0.80, 0.80, -1, 0.55, -4.0, 6.0, description = "약세 초입 — 신규 진입 축소"),
        RegimeStrategyParameterSet("SET_BEAR", MarketRegime.BEAR, "하락장 방어",
            8.0, 8.0, 0.70, 0.70, 0.70, -1, 0.40, -6.0, 10.0,
            description = "하락장 — 높은 진입 기준 + 타이트한 손절"),
        RegimeStrategyParameterSet("SET_STRONG_BEAR", MarketRegime.STRONG_BEAR, "강한 하락 방어",
            12.0, 10.0, 0.60, 0.65, 0.60, -2, 0.25, -8.0, 12.0,
            description = "강한 하락 — 거의 신규 진입 금지에 가깝게 축소"),
        RegimeStrategyParameterSet("SET_CRASH", MarketRegime.CRASH, "급락 차단",
            25.0, 20.0, 0.50, 0.50, 0.50, -50, 0.0, -20.0, 30.0, true,
            "급락 — 신규 진입 금지 세트"),
        RegimeStrategyParameterSet("SET_RECOVERY", MarketRegime.RECOVERY, "회복 신중",
            4.0, 4.0, 0.85, 0.90, 0.85, 0, 0.70, -3.0, 5.0, description = "급락 이후 회복 — 신중 재진입"),
        RegimeStrategyParameterSet("SET_UNKNOWN", MarketRegime.UNKNOWN, "미확인 기준선",
            2.0, 2.0, 0.95, 1.00, 0.95, 0, 0.90, 0.0, 2.0,
            description = "국면 미확인 — 기준선 유지 + 소폭 보수")
    )

    /**
     * This takes the first set whose regime matches. Any regime without a set gets SET_UNKNOWN, so
     * forRegime(BULL) yields SET_BULL. The second lookup throws if no UNKNOWN set exists, and a
     * lookup that falls back calls defaults() twice.
     */
    fun forRegime(regime: MarketRegime): RegimeStrategyParameterSet =
        defaults().firstOrNull { it.regime == regime } ?: defaults().first { it.regime == MarketRegime.UNKNOWN }
}
