package com.example.bithumbtrader

import java.util.UUID
import kotlinx.coroutines.flow.update

/** The minutes after which a pass's regime is judged against the market's move: RegimeAccuracyObservation's horizon. */
private val REGIME_HORIZON_MINUTES = RegimeAccuracyObservation(MarketRegime.UNKNOWN, 0.0, 0.0).horizonMinutes

/**
 * The research rows of a local pass: the shadow strategies on the pass's signals (with their
 * champion/challenger, regime performance and the regime set's shadow), the strategy
 * recommendation, and the regime prediction, judged with its calibration once its horizon has passed.
 */
internal suspend fun TradingRepository.runShadowResearch(signals: List<StrategySignalModel>, tickers: Map<String, TickerModel>, now: Long) {
    stepShadowPortfolios(signals, now)
    updateRecommendation(now)
    recordRegimeAccuracy(tickers, now)
}

/** One ShadowSimulationEngine step per strategy type; their sells by regime feed regime_strategy_performance, which the next pass's selector reads. */
private suspend fun TradingRepository.stepShadowPortfolios(signals: List<StrategySignalModel>, now: Long) {
    val base = settings
    val regime = _state.value.currentRegime.regime.name
    val saved = dao.shadowPortfolios().associateBy { it.strategy }
    ShadowStrategyType.values().forEach { type ->
        val step = ShadowSimulationEngine.step(
            saved[type.name] ?: ShadowSimulationEngine.initial(type, base.paperInitialKrw), signals, now, base,
            _state.value.activeRecommendation?.proposal, regime
        )
        dao.upsertShadowPortfolio(step.portfolio)
        step.trades.forEach { dao.insertShadowTrade(it) }
    }
    dao.shadowSellTradesByRegime(regime).groupBy { it.strategy }.forEach { (strategy, rows) ->
        val stats = StrategyPerformanceEngine.fromPnlRates(rows.map { it.pnlRate })
        // Risk-adjusted as RegimeSetShadowEngine scores a set: expectancy - |MDD| * 0.5. No MFE/MAE source for shadow trades.
        dao.upsertRegimePerformance(
            RegimeStrategyPerformanceEntity(
                "$strategy:$regime", strategy, regime, stats.sampleCount, stats.winRate, stats.profitFactor,
                stats.expectedReturnPercent, stats.maxDrawdownPercent, stats.expectedReturnPercent,
                rows.map { it.holdingMinutes }.average(), 0.0, 0.0,
                stats.expectedReturnPercent - kotlin.math.abs(stats.maxDrawdownPercent) * 0.5, now
            )
        )
    }
    val portfolios = dao.shadowPortfolios()
    val shadowSells = dao.recentShadowTrades().filter { it.side == "SELL" }
    val previous = _state.value.championChallenger
    val cc = ChampionChallengerEngine.evaluate(portfolios.find { it.strategy == ShadowStrategyType.CURRENT.name }, portfolios)
    // One promotion row per new candidate, not one per pass while it stays the candidate.
    if (cc.status == "PROMOTION_CANDIDATE" && (previous?.status != cc.status || previous.challenger != cc.challenger)) {
        // Window sizes: WalkForwardEvaluator's own example, 50/20/20.
        val walkForward = WalkForwardEvaluator.evaluate(shadowSells.filter { it.strategy == cc.challenger }.map { TimedPnl(it.time, it.pnlRate) }, 50, 20, 20)
        dao.upsertStrategyPromotion(
            StrategyPromotionEntity(
                champion = cc.champion, challenger = cc.challenger, status = cc.status, reason = cc.reason,
                championScore = cc.championScore, challengerScore = cc.challengerScore, sampleCount = cc.sampleCount,
                walkForwardPassed = walkForward.passed, createdAt = now
            )
        )
    }
    val byRegime = MarketRegime.values().mapNotNull { r ->
        dao.shadowSellTradesByRegime(r.name).takeIf { it.isNotEmpty() }?.let { RegimePerformanceItem(r.name, StrategyPerformanceEngine.fromPnlRates(it.map { t -> t.pnlRate })) }
    }
    // Baseline: the CURRENT shadow, traded with the base settings; adaptive: the PAPER sells under the regime set's overlay.
    val setShadow = RegimeSetShadowEngine.compare(
        shadowSells.filter { it.strategy == ShadowStrategyType.CURRENT.name }.map { it.pnlRate },
        dao.sellTradesByMode(TradeMode.PAPER.name).map { it.pnlRate }
    )
    _state.update {
        it.copy(
            shadowPortfolios = portfolios, championChallenger = cc, regimePerformance = byRegime,
            regimeStrategySet = it.regimeStrategySet?.copy(shadow = setShadow)
        )
    }
}

/**
 * A proposal from the account's closed trades starts at BACKTESTING. The AI_RECOMMENDED shadow
 * trades it: its first trialSamplesRequired sells after creation are the backtest, the next ones
 * the paper trial, each passed on isImprovement over the baseline. LIVE writes no trade rows, so a
 * recommendation that passes both waits at AWAITING_LIVE_VALIDATION; a rejected one ends and the
 * next pass may propose again.
 */
private suspend fun TradingRepository.updateRecommendation(now: Long) {
    val stats = StrategyPerformanceEngine.fromTrades(dao.tradesByMode(settings.mode.name))
    val active = _state.value.activeRecommendation
    val next = if (active == null) {
        StrategyRecommendationEngine.propose(stats)?.let { RecommendationRuntimeState(UUID.randomUUID().toString(), RecommendationStage.BACKTESTING, it.reason, it, stats, createdAt = now) }
    } else {
        val since = if (active.stage == RecommendationStage.PAPER_TRIAL) active.trialStartedAt else active.createdAt
        val sells = dao.recentShadowTrades().filter { it.strategy == ShadowStrategyType.AI_RECOMMENDED.name && it.side == "SELL" && it.time > since }
        val trial = StrategyPerformanceEngine.fromPnlRates(sells.map { it.pnlRate })
        val done = sells.size >= active.trialSamplesRequired
        val passed = StrategyRecommendationEngine.isImprovement(trial, active.baseline, active.trialSamplesRequired)
        when (active.stage) {
            RecommendationStage.BACKTESTING -> when {
                !done -> active.copy(backtest = trial, trialSamplesCollected = sells.size)
                passed -> active.copy(backtest = trial, stage = RecommendationStage.PAPER_TRIAL, trialStartedAt = now, trialSamplesCollected = 0)
                else -> active.copy(backtest = trial, stage = RecommendationStage.BACKTEST_REJECTED, trialSamplesCollected = sells.size)
            }
            RecommendationStage.PAPER_TRIAL -> active.copy(
                paperTrial = trial, trialSamplesCollected = sells.size,
                stage = if (!done) active.stage else if (passed) RecommendationStage.AWAITING_LIVE_VALIDATION else RecommendationStage.PAPER_TRIAL_REJECTED
            )
            else -> active
        }
    }
    val ended = next?.stage == RecommendationStage.BACKTEST_REJECTED || next?.stage == RecommendationStage.PAPER_TRIAL_REJECTED
    next?.let { r ->
        dao.upsertRecommendation(
            StrategyRecommendationEntity(
                r.id, r.createdAt, r.stage.name, r.reason, r.proposal.scoreThresholdDelta, r.proposal.stopLossDelta,
                r.proposal.takeProfitDelta, r.proposal.trailingStopDelta, r.proposal.maxPositionsDelta,
                r.baseline.sampleCount, r.baseline.winRate, r.baseline.profitFactor, r.baseline.maxDrawdownPercent, r.baseline.expectedReturnPercent,
                r.backtest?.sampleCount ?: 0, r.backtest?.winRate ?: 0.0, r.backtest?.profitFactor ?: 0.0,
                r.paperTrial?.sampleCount ?: 0, r.paperTrial?.winRate ?: 0.0, r.paperTrial?.profitFactor ?: 0.0,
                if (ended) now else null
            )
        )
    }
    val history = dao.recentRecommendations().map {
        RecommendationHistoryItem(
            it.id, it.createdAt, it.stage, it.reason, it.baselineWinRate, it.baselineProfitFactor,
            it.backtestWinRate, it.backtestProfitFactor, it.paperTrialWinRate, it.paperTrialProfitFactor
        )
    }
    _state.update {
        it.copy(activeRecommendation = next?.takeIf { !ended }, recommendationHistory = history, baselinePerformance = next?.baseline ?: stats)
    }
}

/**
 * The pass's regime into market_regime_history, and its prices kept until the horizon; a regime
 * kept that long is judged on the average move of its markets since (a regime_accuracy_samples
 * row and a confidence_calibration row), giving the regime set's accuracy and the calibration.
 */
private suspend fun TradingRepository.recordRegimeAccuracy(tickers: Map<String, TickerModel>, now: Long) {
    val r = _state.value.currentRegime
    dao.upsertRegimeSnapshot(
        MarketRegimeEntity(
            now, r.regime.name, r.breadthPositive, r.averageChangeRatePercent, r.sampleCount, r.confidence, r.trendStrength,
            r.volatilityLevel, r.shortRegime.name, r.midRegime.name, r.longRegime.name, r.durationMinutes
        )
    )
    // RegimeAccuracyValidator cannot judge UNKNOWN, so it is not kept for judging.
    if (r.regime != MarketRegime.UNKNOWN) regimePriceMarks.addLast(Triple(now, r, tickers.mapValues { it.value.tradePrice }))
    while (regimePriceMarks.firstOrNull()?.let { it.first <= now - REGIME_HORIZON_MINUTES * 60_000L } == true) {
        val (_, predicted, prices) = regimePriceMarks.removeFirst()
        val moves = prices.mapNotNull { (market, before) -> tickers[market]?.tradePrice?.takeIf { before > 0.0 }?.let { (it / before - 1.0) * 100.0 } }
        if (moves.isEmpty()) continue
        val forward = moves.average()
        val correct = RegimeAccuracyValidator.isDirectionallyCorrect(predicted.regime, forward)
        dao.upsertRegimeAccuracySample(
            RegimeAccuracySampleEntity(UUID.randomUUID().toString(), predicted.regime.name, predicted.confidence, forward, REGIME_HORIZON_MINUTES, correct, now)
        )
        dao.insertConfidenceCalibration(
            ConfidenceCalibrationEntity(
                regime = predicted.regime.name, confidenceBand = ConfidenceCalibrationEngine.band(predicted.confidence),
                predictedConfidence = predicted.confidence, correct = correct, createdAt = now
            )
        )
    }
    val accuracy = RegimeAccuracyValidator.summarize(
        dao.recentRegimeAccuracySamples().map { RegimeAccuracyObservation(MarketRegime.valueOf(it.predictedRegime), it.confidence, it.forwardAverageReturnPercent, it.horizonMinutes) }
    )
    val calibration = ConfidenceCalibrationEngine.accuracy(dao.confidenceCalibrations())
    _state.update { it.copy(regimeStrategySet = it.regimeStrategySet?.copy(accuracy = accuracy), confidenceCalibration = calibration) }
}
