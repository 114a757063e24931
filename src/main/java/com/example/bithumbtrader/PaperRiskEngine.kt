package com.example.bithumbtrader

/**
 * PAPER 전용 리스크 엔진.
 *
 * 원칙:
 * - 8연속 손실 후 영구 완전 정지 금지.
 * - PAPER_SHADOW_MODE에서도 거래 활성은 유지한다.
 * - LIVE 로직과 완전 격리. LIVE에서는 기존 LIVE_DAILY_LOSS_LOCK 유지.
 * - autopsy 힌트 기반 동적 보수화: 힌트에 따라 상태를 정하고
 *   포지션 크기 배율과 진입 임계에 반영.
 */
object PaperRiskEngine {

    /**
     * Picks the more conservative of a loss-streak state and an autopsy-hint state, then maps it
     * to sizing, budget and threshold values.
     */
    fun evaluate(
        mode: TradeMode,
        lossStreak: Int,
        dailyLossLocked: Boolean,
        recentStats: PerformanceStats,
        health: MarketHealthScore,
        regime: MarketRegimeSnapshot,
        // 최근 청산 이력 기반 보호 힌트 (autopsy 결과 반영)
        //   "NORMAL" | "LOW_SAMPLE" | "PROFIT_FACTOR_CAUTION" | "OVERTRADING_CAUTION"
        //   | "STOP_LOSS_DOMINANT_CAUTION" | "ACCOUNTING_MISMATCH_REVIEW"
        //   | "DRAWDOWN_DEFENSE" | "NET_EXPECTANCY_DEFENSE"
        autopsyHint: String = "NORMAL",
        autopsySampleTooSmall: Boolean = true,
    ): PaperRiskSnapshot {
        // LIVE ignores the stats, hint and streak, so only the daily lock can stop trading.
        if (mode == TradeMode.LIVE) {
            // LIVE는 기존 daily lock 유지, 이 엔진 미적용
            return PaperRiskSnapshot(
                state = PaperRiskState.NORMAL,
                lossStreak = lossStreak,
                positionSizeMultiplier = 1.0,
                thresholdOffset = 0.0,
                tradingActive = !dailyLossLocked,
                shadowCentric = false,
                isDailyLossWarning = false,
                reason = if (dailyLossLocked) "LIVE_DAILY_LOSS_LOCK (실제 거래 차단)" else "LIVE 정상",
                autopsyProtectionHint = autopsyHint,
                remainingRiskBudgetMultiplier = 1.0,
            )
        }

        // All conditions must hold. When eligible, each streak band drops one level; for example,
        // a streak of 6 gives CAUTION instead of DEFENSE.
        val recoveryEligible = recentStats.expectedReturnPercent > 0.0 &&
            recentStats.winRate >= 0.45 &&
            health.level == MarketHealthLevel.HEALTHY &&
            regime.regime != MarketRegime.CRASH &&
            regime.regime != MarketRegime.STRONG_BEAR

        // 연속손실 기반 기본 상태
        val streakState = when {
            // Even when eligible, 8 or more losses stay at DEFENSE, and trading is still never
            // switched off.
            lossStreak >= 8 -> if (recoveryEligible) PaperRiskState.PAPER_DEFENSE else PaperRiskState.PAPER_SHADOW_MODE
            lossStreak >= 5 -> if (recoveryEligible) PaperRiskState.PAPER_CAUTION else PaperRiskState.PAPER_DEFENSE
            lossStreak >= 3 -> if (recoveryEligible) PaperRiskState.NORMAL else PaperRiskState.PAPER_CAUTION
            else -> PaperRiskState.NORMAL
        }

        // autopsy 기반 추가 보수화
        //   - sample이 충분할 때만 autopsy 힌트를 상태에 반영한다.
        //   - 표본이 작으면 streak 기준만 사용하고, autopsy 보수화는 보류한다.
        val autopsyState: PaperRiskState = if (autopsySampleTooSmall) {
            // With a small sample the hint is ignored entirely, so only the streak drives the
            // state.
            PaperRiskState.NORMAL
        } else when (autopsyHint) {
            "PROFIT_FACTOR_CAUTION" -> PaperRiskState.PAPER_CAUTION
            "OVERTRADING_CAUTION" -> PaperRiskState.PAPER_CAUTION
            "STOP_LOSS_DOMINANT_CAUTION" -> PaperRiskState.PAPER_CAUTION
            "ACCOUNTING_MISMATCH_REVIEW" -> PaperRiskState.PAPER_CAUTION
            "DRAWDOWN_DEFENSE" -> PaperRiskState.PAPER_DEFENSE
            "NET_EXPECTANCY_DEFENSE" -> PaperRiskState.PAPER_DEFENSE
            else -> PaperRiskState.NORMAL
        }

        // 최종 상태 = 두 상태 중 더 보수적인 쪽 (ordinal 높은 것)
        val finalState = maxSeverity(streakState, autopsyState)

        // 포지션 배율 결정 (autopsy 보정 포함)
        //   autopsy가 DEFENSE면 streak 배율보다 낮은 값을 채택
        val posMult = when (finalState) {
            // For example, DEFENSE gives 0.30 position size, 0.45 risk budget and a threshold
            // raised by 5.
            PaperRiskState.PAPER_SHADOW_MODE -> 0.10
            PaperRiskState.PAPER_DEFENSE -> 0.30
            PaperRiskState.PAPER_CAUTION -> 0.70
            PaperRiskState.NORMAL -> 1.0
        }

        // 남은 리스크 예산 배율 (최종 상태 기준)
        val riskBudgetMult = when (finalState) {
            PaperRiskState.PAPER_SHADOW_MODE -> 0.25
            PaperRiskState.PAPER_DEFENSE -> 0.45
            PaperRiskState.PAPER_CAUTION -> 0.75
            PaperRiskState.NORMAL -> 1.0
        }

        // 진입 임계 상향값 (autopsy 보정 반영)
        val threshOffset = when (finalState) {
            PaperRiskState.PAPER_SHADOW_MODE -> 10.0
            PaperRiskState.PAPER_DEFENSE -> 5.0
            PaperRiskState.PAPER_CAUTION -> 2.0
            PaperRiskState.NORMAL -> 0.0
        }

        val reason = when {
            // The daily lock only changes this message and the warning flag; the state,
            // multipliers and tradingActive are unaffected.
            dailyLossLocked -> "PAPER_DAILY_LOSS_WARNING: 모의 거래/학습/통계 수집 계속 (Risk 축소)"
            finalState == PaperRiskState.PAPER_SHADOW_MODE -> "PAPER_SHADOW_MODE: 8연속 손실로 체결 최소화, 분석/학습 지속"
            // On a tie with the streak state, the reason is attributed to the autopsy hint.
            autopsyState.ordinal >= streakState.ordinal && autopsyHint != "NORMAL" && autopsyHint != "LOW_SAMPLE" ->
                "PAPER_${finalState.name}: autopsy=$autopsyHint (원인별 보호 · 영구 lock 없음)"
            finalState == PaperRiskState.PAPER_DEFENSE -> "PAPER_DEFENSE: 5연속 손실로 포지션 0.3배 및 진입 기준 강화"
            finalState == PaperRiskState.PAPER_CAUTION -> "PAPER_CAUTION: 3연속 손실로 포지션 0.7배 축소"
            else -> "PAPER_NORMAL: 정상 거래 활성"
        }

        // PAPER 모드는 거래 완전 정지 없이 항상 활성
        return PaperRiskSnapshot(
            state = finalState,
            lossStreak = lossStreak,
            positionSizeMultiplier = posMult,
            thresholdOffset = threshOffset,
            tradingActive = true,
            shadowCentric = finalState == PaperRiskState.PAPER_SHADOW_MODE,
            isDailyLossWarning = dailyLossLocked,
            reason = reason,
            autopsyProtectionHint = autopsyHint,
            remainingRiskBudgetMultiplier = riskBudgetMult,
        )
    }

    /**
     * This assumes PaperRiskState is declared from least to most severe; reordering the enum
     * changes which state wins.
     */
    private fun maxSeverity(a: PaperRiskState, b: PaperRiskState): PaperRiskState =
        if (a.ordinal >= b.ordinal) a else b

}
