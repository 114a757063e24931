/*
 * Turns equity, recent trade statistics and market and risk snapshots into a capital plan. It
 * sanitizes equity and sets aside part of today's gain as a reserve. It then scores confidence
 * from evidence bonuses and risk penalties, and picks the first matching growth state from most to
 * least defensive. That state's multiplier is combined with confidence, a drawdown multiplier and
 * the portfolio heat multiplier to scale the base risk budget.
 */
package com.example.bithumbtrader

import kotlin.math.max

object AutonomousCapitalGrowthEngine {
    fun evaluate(
        currentEquity: Double,
        availableCash: Double,
        dayStartEquity: Double,
        equityPeak: Double,
        recentStats: PerformanceStats,
        marketRegime: MarketRegimeSnapshot,
        marketHealth: MarketHealthScore,
        tailRisk: TailRiskSnapshot,
        portfolioHeat: PortfolioHeatSnapshot,
        profitProtection: ProfitProtectionSnapshot,
        consecutiveLosses: Int,
        settings: AutonomousCapitalSettings
    ): AutonomousCapitalSnapshot {
        // Non-finite or non-positive equity falls back to 100,000, so the ratios below never
        // divide by zero.
        val safeEquity = currentEquity.takeIf { it.isFinite() && it > 0.0 } ?: 100_000.0
        // The peak is never below current equity, so drawdown is zero or negative.
        val safePeak = max(equityPeak.takeIf { it.isFinite() && it > 0.0 } ?: safeEquity, safeEquity)
        // For example, equity of 94,000 against a peak of 100,000 gives -6.0.
        val drawdown = if (safePeak > 0.0) (safeEquity / safePeak - 1.0) * 100.0 else 0.0
        
        // Profit reserve management
        val realizedProfitDelta = max(safeEquity - dayStartEquity, 0.0)
        // The reserve locks only when today's percent gain reaches reserveLockProfitPercent. The
        // 0.0001 slack lets an exact match survive floating-point error: starting at 100,000, an
        // equity of 103,000 with a threshold of 3 passes.
        val reserveLockProfit = dayStartEquity > 0.0 && (safeEquity / dayStartEquity - 1.0) * 100.0 >= settings.reserveLockProfitPercent - 0.0001
        // In that example, a ratio of 0.5 reserves 1,500 of the 3,000 gain.
        val profitReserve = if (reserveLockProfit) realizedProfitDelta * settings.reserveAccumulationRatio else 0.0
        // Trading capital is floored at 1,000 even if the reserve would consume nearly all equity.
        val tradingCapital = max(safeEquity - profitReserve, 1_000.0)

        val ruinRisk = RiskOfRuinEstimator.estimate(recentStats.winRate, recentStats.profitFactor, recentStats.sampleCount, consecutiveLosses, tailRisk)
        
        // Evidence of robust alpha
        val hasPositiveExpectancy = recentStats.expectedReturnPercent > 0.0 && recentStats.winRate >= 0.50
        val isFavorableRegime = marketHealth.level == MarketHealthLevel.HEALTHY && 
                                marketRegime.regime in setOf(MarketRegime.BULL, MarketRegime.STRONG_BULL, MarketRegime.RECOVERY)
        val isLowTailRisk = tailRisk.score < 50.0
        val isHeatAcceptable = portfolioHeat.level != PortfolioHeatLevel.CRITICAL && portfolioHeat.level != PortfolioHeatLevel.HIGH

        // Confidence starts at 50, and bonuses can add up to 60 before the penalties. Clamping to
        // 0..100 comes afterward.
        var confidence = 50.0
        // Bonus for evidence
        if (hasPositiveExpectancy) confidence += 20.0
        if (isFavorableRegime) confidence += 15.0
        if (isLowTailRisk) confidence += 10.0
        if (isHeatAcceptable) confidence += 10.0
        if (consecutiveLosses == 0) confidence += 5.0

        // Penalty for risk/drawdown
        if (consecutiveLosses >= 3) confidence -= 20.0
        if (drawdown <= -4.0) confidence -= 25.0

        confidence = confidence.coerceIn(0.0, 100.0)
        val baseRiskBudget = tradingCapital * (settings.baseRiskPercent / 100.0)

        val drawdownExposureMultiplier = DrawdownRecoveryController.exposureMultiplier(drawdown)

        // Branches are tested top to bottom, so any crash signal overrides drawdown or loss
        // streaks. GROWTH needs every evidence flag, at least 10 samples and a drawdown no worse
        // than -1.5.
        val (growthState, reinvestmentRatio, growthMultiplier, stateReason) = when {
            ruinRisk == RuinRiskLevel.CRITICAL || marketHealth.level == MarketHealthLevel.CRASH || marketRegime.regime == MarketRegime.CRASH -> {
                Quad(CapitalGrowthState.PRESERVATION, 0.0, 0.0, "급락/치명적 파산위험으로 자본보존 모드")
            }
            // A drawdown of exactly -6.0 already counts as DEFENSE.
            drawdown <= -6.0 || consecutiveLosses >= 6 -> {
                Quad(CapitalGrowthState.DEFENSE, settings.defenseReinvestmentRatio, 0.35, "낙폭 6% 초과 또는 연속손실로 방어 모드")
            }
            drawdown <= -3.0 || consecutiveLosses >= 3 -> {
                Quad(CapitalGrowthState.CAUTION, settings.cautionReinvestmentRatio, 0.70, "낙폭 3% 초과 또는 연속손실 3회로 주의 모드")
            }
            recentStats.sampleCount >= 10 && hasPositiveExpectancy && isFavorableRegime && isLowTailRisk && isHeatAcceptable && drawdown >= -1.5 -> {
                Quad(CapitalGrowthState.GROWTH, settings.growthReinvestmentRatio, 1.25, "검증된 기대수익 및 시장 호조로 성장 모드")
            }
            recentStats.sampleCount >= 5 && hasPositiveExpectancy && drawdown > -3.0 -> {
                Quad(CapitalGrowthState.RECOVERY, settings.normalReinvestmentRatio, 0.85, "손실 후 점진적 회복 사다리 진행 중")
            }
            else -> {
                Quad(CapitalGrowthState.NORMAL, settings.normalReinvestmentRatio, 1.0, "안정적 정상 자본운용")
            }
        }

        // The confidence factor is clamped to the range 0.20 to 1.25, but confidence never exceeds
        // 100, so it reaches at most 1.0. For example, a confidence of 85 in NORMAL with drawdown
        // and heat multipliers of 1.0 gives 0.85.
        val riskBudgetMultiplier = (confidence / 100.0).coerceIn(0.20, 1.25) * growthMultiplier * drawdownExposureMultiplier * portfolioHeat.multiplier
        // With 1,000,000 of trading capital, a baseRiskPercent of 1 and that 0.85 multiplier, the
        // budget is 8,500 KRW. The multiplier is capped at 1.5.
        val recommendedRiskBudgetKrw = baseRiskBudget * riskBudgetMultiplier.coerceIn(0.0, 1.50)
        // Only PRESERVATION stops trading, and its zero growth multiplier also makes the budget
        // zero.
        val tradingAllowed = growthState != CapitalGrowthState.PRESERVATION

        return AutonomousCapitalSnapshot(
            totalEquity = safeEquity,
            peakEquity = safePeak,
            protectedReserve = profitReserve,
            tradingCapital = tradingCapital,
            capitalState = growthState,
            growthConfidence = confidence,
            riskBudgetKrw = recommendedRiskBudgetKrw,
            positionSizeMultiplier = riskBudgetMultiplier.coerceIn(0.0, 1.5),
            reinvestmentRatio = reinvestmentRatio,
            drawdownFromPeakPercent = drawdown,
            ruinRisk = ruinRisk,
            tradingActive = tradingAllowed,
            reason = "$stateReason (GrowthConf ${confidence.toInt()} / RuinRisk $ruinRisk)"
        )
    }

    /**
     * A private four-value holder that lets the state choice be destructured in one step.
     */
    private data class Quad<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)
}
