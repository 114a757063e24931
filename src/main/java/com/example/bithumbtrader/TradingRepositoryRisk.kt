package com.example.bithumbtrader

import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.flow.update

/**
 * The account-level risk and capital rows: profit protection (read by RiskManager.canBuy), tail
 * risk, capital growth and its strategy split, the cost ledger, profit velocity, session quality,
 * crash history, the order-size multiplier and the one-off historical bootstrap.
 */
internal suspend fun TradingRepository.refreshAccountRisk(s: TradingSettings, startValue: Double, total: Double, cash: Double, trades: List<TradeEntity>) {
    val lastGrowthPeak = _state.value.capitalGrowth?.peakEquity ?: dao.latestCapitalGrowthSnapshot()?.peakEquity ?: total
    _state.update {
        // The day's peak holds while the day's start value does; a new day or a reset starts it at the total.
        val peak = if (it.profitProtection.dayStartEquity == startValue) maxOf(total, it.profitProtection.dayPeakEquity) else total
        val protection = ProfitProtectionEngine.evaluate(
            startValue, peak, total,
            ProfitProtectionSettings(
                s.profitProtectionLevel1Percent, s.profitProtectionLevel2Percent, s.profitProtectionLevel3Percent, s.profitProtectionLevel4Percent,
                s.profitCautionGivebackPercentPoints, s.profitDefenseGivebackPercentPoints, s.profitLockedGivebackPercentPoints,
                s.profitCautionMultiplier, s.profitDefenseMultiplier, s.profitLockedEntryAllowed
            ),
            it.marketHealth, it.consecutiveLossCount
        )
        val tail = TailRiskEngine.evaluate(
            trades.filter { t -> t.side == "SELL" }.map { t -> t.pnlRate }, it.marketHealth.score, it.currentRegime.regime,
            it.portfolioHeat.portfolioExposurePercent
        )
        val growth = if (!s.autonomousCapitalGrowthEnabled) null else AutonomousCapitalGrowthEngine.evaluate(
            total, cash, startValue, maxOf(lastGrowthPeak, total), StrategyPerformanceEngine.fromTrades(trades), it.currentRegime,
            it.marketHealth, tail, it.portfolioHeat, protection, it.consecutiveLossCount,
            AutonomousCapitalSettings(
                s.baseRiskPercent, s.normalReinvestmentRatio, s.growthReinvestmentRatio, s.cautionReinvestmentRatio,
                s.defenseReinvestmentRatio, s.reserveLockProfitPercent, s.reserveAccumulationRatio
            )
        )
        it.copy(
            profitProtection = protection,
            tailRisk = tail,
            capitalGrowth = growth,
            capitalStrategyAllocations = growth?.let { g -> CapitalStrategyAllocator.recommend(it.currentRegime, g.capitalState, it.shadowPortfolios) } ?: emptyList(),
            // The server's ledger stays when the UI shows the server's paper trades.
            tradingCostLedger = if (ServerPrimaryCoordinator.useServerPaperTradeLedger(it)) it.tradingCostLedger else NetProfitAfterCostEngine.ledgerFromTrades(trades)
        )
    }
}

/** The product of the size multipliers (PaperRisk, profit protection, capital growth when on, allocation when on), at most 1: RiskManager refuses an order above the caps. */
internal fun TradingRepository.orderSizeMultiplier(effective: TradingSettings, signal: StrategySignalModel): Double {
    val s = _state.value
    val allocation = if (effective.dynamicAllocationEnabled)
        PortfolioAllocationEngine.allocationFactor(signal.score, effective.scoreThreshold, signal.aiScore) else 1.0
    return ((s.paperRisk?.positionSizeMultiplier ?: 1.0) * s.profitProtection.positionSizeMultiplier *
        (s.capitalGrowth?.positionSizeMultiplier ?: 1.0) * allocation).coerceAtMost(1.0)
}

/** A paper reset starts the profit-protection and capital-growth peaks afresh. */
internal suspend fun TradingRepository.resetRiskPeaks() {
    dao.clearCapitalGrowthSnapshots()
    _state.update { it.copy(profitProtection = ProfitProtectionSnapshot(), capitalGrowth = null, capitalStrategyAllocations = emptyList()) }
}

/** The session of the hour in Asia/Seoul. */
internal fun kstSessionQuality(): TradingSessionQuality =
    SessionEdgeEngine.sessionQuality(Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")).get(Calendar.HOUR_OF_DAY)).first

/** A crash_events row from the start of a crash to its recovery (its lowest health kept), and the crash history. */
internal suspend fun TradingRepository.recordCrashEvent(crash: Boolean, before: DashboardState, health: MarketHealthScore, regime: MarketRegimeSnapshot, now: Long) {
    val open = dao.recentCrashEvents().firstOrNull { it.endedAt == null }
    when {
        crash && !before.crashProtectionEngaged -> dao.upsertCrashEvent(
            CrashEventEntity(
                startedAt = now, minHealthScore = health.score, regimeAtStart = regime.regime.name,
                averageChangeRatePercent = regime.averageChangeRatePercent, breadthPositive = regime.breadthPositive,
                reasons = health.reasons.joinToString(), holdingCountAtStart = before.holdingCount, totalValueAtStart = before.totalValue
            )
        )
        crash && open != null && health.score < open.minHealthScore -> dao.upsertCrashEvent(open.copy(minHealthScore = health.score))
        !crash && before.crashProtectionEngaged && open != null -> dao.finalizeCrashEvent(open.id, now, open.minHealthScore, before.totalValue)
    }
    val history = dao.recentCrashEvents().map {
        CrashHistoryItem(it.id, it.startedAt, it.endedAt, it.minHealthScore, it.regimeAtStart, it.reasons, it.totalValueAtStart, it.resolvedTotalValue)
    }
    _state.update { it.copy(crashHistory = history) }
}

/** Once per local pass, after the balance snapshot: profit velocity, the portfolio-risk and capital-growth rows, and the historical bootstrap. */
internal suspend fun TradingRepository.recordRiskRows(now: Long, markets: List<String>) {
    val s = _state.value
    val heat = s.portfolioHeat
    s.tailRisk?.let {
        dao.upsertPortfolioRiskSnapshot(
            PortfolioRiskSnapshotEntity(
                now, heat.level.name, heat.totalOpenRiskPercent, heat.portfolioExposurePercent, heat.correlatedExposurePercent,
                heat.clusterName, heat.worstCaseLossPercent, it.score, it.var95Percent, it.expectedShortfall95Percent
            )
        )
    }
    s.capitalGrowth?.let {
        dao.upsertCapitalGrowthSnapshot(
            CapitalGrowthSnapshotEntity(
                now, it.totalEquity, it.peakEquity, it.protectedReserve, it.tradingCapital, it.capitalState.name, it.growthConfidence,
                it.riskBudgetKrw, it.positionSizeMultiplier, it.reinvestmentRatio, it.drawdownFromPeakPercent, it.ruinRisk.name,
                it.tradingActive, it.reason
            )
        )
    }
    val velocity = ProfitVelocityEngine.evaluate(dao.recentBalanceSnapshots())
    _state.update { it.copy(profitVelocity = velocity) }
    bootstrapHistoricalSamples(markets)
}

/** Once, when historicalBootstrapEnabled and no HISTORICAL sample exists: labelled samples from 200 one-minute candles per market. */
private suspend fun TradingRepository.bootstrapHistoricalSamples(markets: List<String>) {
    val s = settings
    if (historicalBootstrapTried || !s.historicalBootstrapEnabled || dao.aiSampleCountBySource("HISTORICAL") > 0) return
    historicalBootstrapTried = true
    val config = HistoricalLearningConfig(s.paperFeeRate * 100.0, s.paperSlippageRate * 100.0, replayBufferSize = s.replayBufferSize)
    markets.forEach { market ->
        // The market-data member fetches 120 candles; a sample needs 60 before and 60 after it.
        val candles = runCatching { ApiFactory.publicApi().minuteCandles(1, market, 200).body().orEmpty() }.getOrDefault(emptyList()).map {
            CandleModel(market = market, timestamp = it.timestamp ?: 0L, close = it.tradePrice ?: 0.0, high = it.highPrice ?: 0.0, low = it.lowPrice ?: 0.0, volume = it.volume ?: 0.0)
        }
        HistoricalBootstrapEngine.generate(market, candles, config).forEach { dao.upsertAiSample(it) }
    }
    log("HISTORICAL BOOTSTRAP ${dao.aiSampleCountBySource("HISTORICAL")} samples")
}
