/*
 * Maps the current market regime and capital state to a fixed list of strategy weights, each
 * paired with a short reason text. The capital state is checked first and can override the regime
 * entirely. Otherwise the regime alone picks one hard-coded table. The shadow portfolio list is
 * not read by this code.
 */
package com.example.bithumbtrader

object CapitalStrategyAllocator {

    fun recommend(
        regime: MarketRegimeSnapshot,
        capitalState: CapitalGrowthState,
        shadowPortfolios: List<ShadowPortfolioEntity>
    ): List<StrategyCapitalAllocationItem> {

        // PRESERVATION overrides every regime and returns the single 100-weight CASH_RESERVE
        // entry, so nothing is assigned to any strategy.
        if (capitalState == CapitalGrowthState.PRESERVATION) {
            return listOf(
                StrategyCapitalAllocationItem("CASH_RESERVE", 100.0, "자본 보존 상태 — 신규 할당 정지")
            )
        }

        // The weights in every branch add up to 100. For example, the bull table is 40 + 30 + 15 +
        // 5 + 10 = 100.
        return when (regime.regime) {
            MarketRegime.STRONG_BULL, MarketRegime.BULL -> listOf(
                StrategyCapitalAllocationItem("MOMENTUM", 40.0, "상승장 주도 모멘텀 극대화"),
                StrategyCapitalAllocationItem("BREAKOUT", 30.0, "신고가 돌파 추종"),
                StrategyCapitalAllocationItem("MEAN_REVERSION", 15.0, "눌림목 반등 포착"),
                StrategyCapitalAllocationItem("DEFENSIVE", 5.0, "하방 리스크 헤지"),
                StrategyCapitalAllocationItem("DYNAMIC_CASH", 10.0, "유동성 여유 버퍼")
            )
            // 45 + 15 + 20 + 20 = 100, with mean reversion given the largest share.
            MarketRegime.SIDEWAYS -> listOf(
                StrategyCapitalAllocationItem("MEAN_REVERSION", 45.0, "박스권 밴드 매매"),
                StrategyCapitalAllocationItem("MOMENTUM", 15.0, "단기 개별 강세주"),
                StrategyCapitalAllocationItem("DEFENSIVE", 20.0, "변동성 축소 방어"),
                StrategyCapitalAllocationItem("DYNAMIC_CASH", 20.0, "횡보장 현금 확보")
            )
            // Cash and defensive strategies each get 40, which leaves 20 for mean reversion.
            MarketRegime.HIGH_VOLATILITY -> listOf(
                StrategyCapitalAllocationItem("DEFENSIVE", 40.0, "고변동성 방어 최우선"),
                StrategyCapitalAllocationItem("MEAN_REVERSION", 20.0, "과대낙폭 기술적 반등"),
                StrategyCapitalAllocationItem("DYNAMIC_CASH", 40.0, "현금 비중 대폭 확대")
            )
            // All three bear levels share one table: 30 defensive and 70 cash.
            MarketRegime.WEAK_BEAR, MarketRegime.BEAR, MarketRegime.STRONG_BEAR -> listOf(
                StrategyCapitalAllocationItem("DEFENSIVE", 30.0, "최소 방어 포지션"),
                StrategyCapitalAllocationItem("DYNAMIC_CASH", 70.0, "하락장 자본 보존")
            )
            // CRASH gives the same all-cash result as the PRESERVATION state.
            MarketRegime.CRASH -> listOf(
                StrategyCapitalAllocationItem("CASH_RESERVE", 100.0, "급락장 전면 현금화 및 진입 차단")
            )

            else -> listOf(
                StrategyCapitalAllocationItem("CURRENT", 60.0, "국면 관측 중 — 기본 전략 유지"),
                StrategyCapitalAllocationItem("DYNAMIC_CASH", 40.0, "안전 마진 현금")
            )
        }
    }
}
