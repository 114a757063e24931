/*
 * Records what happened to past entries, exits and rejections, for research only. recordResearch
 * runs once per scan pass after the gate funnel is built. It drains the smart re-entry verdicts
 * queued during the risk gate and advances the post-entry, post-exit and missed-opportunity rows
 * against the pass's tickers. It then steps the scalping shadow account, writes opportunity-cost
 * advice and rebuilds the dashboard summaries from the tables. trackEntry and researchAfterSell
 * start the trackers at buy and sell time. researchExtremes carries each buy's low and high from
 * trackPostEntry to researchAfterSell. exitJudgements holds each sell's judge until trackPostExit
 * re-runs it at the 30 and 60 minute snapshots.
 */
package com.example.bithumbtrader

import kotlinx.coroutines.flow.update

/**
 * The research rows of the dashboard, from what the scan writes: the post-entry and post-exit
 * trackers, the loss root cause and counterfactual exits of a sell, missed opportunities, the
 * scalping shadow account, smart re-entry attempts, opportunity cost and liquidity overblocking.
 */
internal suspend fun TradingRepository.recordResearch(
    signals: List<StrategySignalModel>,
    tickers: Map<String, TickerModel>,
    effective: TradingSettings,
    funnel: GateFunnelSnapshot,
    bought: Set<String>
) {
    // One timestamp for the whole pass, so every horizon check and snapshot row written below
    // agrees on "now".
    val now = System.currentTimeMillis()
    // Health, regime and version are read once, so every row this pass writes carries the same
    // values even while the suspending DAO calls below run.
    val health = _state.value.marketHealth.score
    val regime = _state.value.currentRegime.regime.name
    val version = _state.value.strategyVersion
    // The tracker gets this pass's deep-candidate count, its LIQUIDITY rejects (0 when the gate
    // rejected none) and its BUY_READY count. Its flag and message are copied onto
    // liquidityDiagnostics in the state update below, and only when diagnostics already exist.
    val (overblocking, overblockingMessage) = liquidityOverblockingTracker.record(
        funnel.deepCandidates, funnel.rejectCounts["LIQUIDITY"] ?: 0, funnel.buyReady, effective.overblockingWarningThreshold
    )
    // The smart re-entry gate's verdicts of this pass; a re-entry is one the order then bought.
    generateSequence { smartReentryAttempts.poll() }.forEach {
        // generateSequence stops at the first null poll, so this drains every verdict queued so
        // far. isReentry is true only for an ALLOW verdict on a market this pass actually bought.
        // A BLOCK, or an ALLOW that placeBuys then rejected, is stored as false.
        dao.upsertSmartReentryAttempt(it.copy(isReentry = it.decision == "ALLOW" && it.market in bought))
    }
    // Every tracker below uses the same now and only this pass's ticker prices; a market without a
    // ticker is skipped until a later pass.
    trackPostEntry(tickers, health, regime, now)
    trackPostExit(tickers, now)
    trackMissedOpportunities(signals, tickers, health, regime, version, now)
    // A bought candidate was BUY_READY when the scalping shadow would have judged it.
    val preOrder = signals.map { if (it.status == CandidateStatus.HOLDING) it.copy(status = CandidateStatus.BUY_READY) else it }
    // The fold steps the shadow account through the signals in list order, each step seeing the
    // account the previous one left. It starts from the saved account, or from a fresh one at
    // paperInitialKrw when none is saved.
    val shadow = preOrder.fold(dao.scalpingShadow() ?: ScalpingShadowEngine.initial(settings.paperInitialKrw)) { a, s -> ScalpingShadowEngine.step(a, s, now) }
    // Saved so the next pass's fold continues from this account instead of starting over.
    dao.upsertScalpingShadow(shadow)
    evaluateOpportunities(signals, tickers, effective, health, version, now)
    // Read after trackMissedOpportunities has written, so the stats below include the rows this
    // pass created and resolved.
    val missed = dao.recentMissedOpportunities()
    // Every summary is rebuilt from the tables rather than patched. In byReason each reason maps
    // to "missed wins/rows"; for example, 5 rows for one gate with 2 MISSED_WIN give "2/5".
    _state.update {
        it.copy(
            liquidityDiagnostics = it.liquidityDiagnostics?.copy(overblockingWarning = overblocking, overblockingMessage = overblockingMessage),
            entryTimingResearch = EntryTimingAnalytics.summarize(dao.recentEntryDiagnostics(), effective.highScoreFailureWarningRate),
            scalpingResearch = ScalpingResearchAnalytics.summarize(dao.recentScalpingDiagnostics(), shadow),
            smartReentryResearch = SmartReentryAnalytics.summarize(dao.recentSmartReentryAttempts(), smartReentryCoordinator.snapshot(), dao.tradesByMode(settings.mode.name)),
            opportunityDecisions = dao.recentOpportunities().map { o ->
                OpportunityDecision(o.heldMarket, o.candidateMarket, o.keepScore, o.rotateScore, o.doNothingScore, OpportunityAction.valueOf(o.action), o.reason, o.time)
            },
            postEntryQuality = PostEntryQualityEngine.stats(dao.allPostEntrySnapshots()),
            lossRootCauseSummary = LossRootCauseEngine.summarize(dao.allLossRootCauses()),
            missedOpportunityStats = MissedOpportunityStats(
                total = missed.size,
                goodRejection = missed.count { m -> m.status == MissedOpportunityOutcome.GOOD_REJECTION.name },
                missedWin = missed.count { m -> m.status == MissedOpportunityOutcome.MISSED_WIN.name },
                neutral = missed.count { m -> m.status == MissedOpportunityOutcome.NEUTRAL.name },
                byReason = missed.groupBy { m -> m.reason }.mapValues { (_, rows) -> "${rows.count { m -> m.status == MissedOpportunityOutcome.MISSED_WIN.name }}/${rows.size}" }
            )
        )
    }
}

/** The post-entry tracker of a buy (the price at the order), which later passes snapshot at each horizon. */
internal suspend fun TradingRepository.trackEntry(tradeId: String?, signal: StrategySignalModel, price: Double) {
    // Without a trade id nothing can key the later snapshots. The entry price is the divisor of
    // every later change percent, so a zero or negative price writes no tracker.
    if (tradeId == null || price <= 0.0) return
    // The market health, regime and strategy version are those of the moment of the buy. Later
    // snapshots report these entry-time values, not the ones current at the horizon.
    dao.upsertPostEntryTracker(
        PostEntryTrackerEntity(
            tradeId, signal.market, System.currentTimeMillis(), price, signal.score, _state.value.marketHealth.score,
            _state.value.currentRegime.regime.name, _state.value.strategyVersion, signal.volumeChangePercent
        )
    )
}

/** A smart re-entry verdict on a market with a profit exit, saved at the end of the pass (the gate can't write). */
internal fun TradingRepository.noteSmartReentryAttempt(s: StrategySignalModel, smart: SmartReentryDecision) {
    // Only a market whose coordinator entry has a profit-exit anchor gets a row; any other verdict
    // is dropped here.
    val anchor = smartReentryCoordinator.get(s.market)?.anchor ?: return
    // Queued in memory because the risk gate that calls this is not a suspend function.
    // recordResearch writes the row at the end of the pass and sets isReentry there. Example: exit
    // at 100 and signal at 103 give priceVsExitPercent 3.0; a non-positive exit price gives 0.
    smartReentryAttempts += SmartReentryAttemptEntity(
        market = s.market, time = System.currentTimeMillis(), signalId = s.signalId,
        previousExitPrice = anchor.exitPrice, previousExitTime = anchor.exitTime, signalPrice = s.currentPrice,
        priceVsExitPercent = if (anchor.exitPrice > 0.0) (s.currentPrice / anchor.exitPrice - 1.0) * 100.0 else 0.0,
        reentryQualityScore = smart.qualityScore, sameWaveProbability = smart.sameWaveProbability,
        newWaveConfidence = smart.newWaveConfidence, state = smart.waveState.name,
        decision = if (smart.allowed) "ALLOW" else "BLOCK", reasonCodes = smart.reasonCodes.joinToString(","),
        previousProfit = anchor.realizedProfit, isReentry = false
    )
}

/** What the counterfactual capital lab makes of the mode's sells, oldest first (trades come newest first). */
internal fun TradingRepository.refreshCounterfactualCapital(trades: List<TradeEntity>, initialKrw: Double) = _state.update {
    // Trades arrive newest first, so the SELL rows are reversed to feed the simulator oldest
    // first. For example, sells with pnlRate 2, -1, 3 (newest first) are simulated as 3, -1, 2.
    it.copy(counterfactualCapital = CounterfactualCapitalLabEngine.simulate(trades.filter { t -> t.side == "SELL" }.reversed().map { t -> t.pnlRate }, initialKrw))
}

/**
 * A PAPER sell's research: the entry diagnostic's outcome, the post-exit tracker, the loss root
 * cause (re-judged when the 30 and 60 minute prices arrive) with the counterfactual exits, and the
 * result of a smart re-entry.
 */
internal suspend fun TradingRepository.researchAfterSell(position: PositionModel, trade: TradeEntity, reason: String, signal: StrategySignalModel, effective: TradingSettings) {
    // The sell is matched to the market's latest buy trade; that id keys both the tracked extremes
    // and the entry diagnostic.
    val buyId = dao.latestBuyTrade(position.market)?.id
    // remove also ends the extremes tracking for this buy. The low is the lower of the tracked low
    // (or avgPrice when nothing was tracked) and the exit price. For example, a tracked low of 95
    // with an exit at 97 gives 95; no tracking, avg 100 and exit 97 give 97.
    val low = minOf(buyId?.let { researchExtremes.remove(it)?.first } ?: position.avgPrice, trade.avgPrice)
    val mfe = PostEntryQualityEngine.mfe(position.avgPrice, position.highestPrice)
    val mae = PostEntryQualityEngine.mae(position.avgPrice, low)
    val entry = buyId?.let { dao.entryDiagnosticByTradeId(it) }
    // Only when an entry diagnostic was recorded for this buy does it receive the exit reason,
    // result, MFE and MAE.
    entry?.let { dao.upsertEntryDiagnostic(it.copy(exitReason = reason, pnlRate = trade.pnlRate, mfePercent = mfe, maePercent = mae)) }
    val regime = _state.value.currentRegime.regime.name
    val health = _state.value.marketHealth.score
    // Keyed by the sell trade's id, which trackPostExit later uses for its snapshots and for
    // finding this sell's judge. The scores come from the entry diagnostic when it exists, else
    // from the exit signal.
    dao.upsertPostExitTracker(
        PostExitTrackerEntity(
            trade.id, position.market, trade.time, position.avgPrice, trade.avgPrice, reason, trade.pnlRate, mfe, mae,
            entry?.strategyScore ?: signal.score, entry?.aiScore ?: signal.aiScore, signal.netExpectedEdge, regime, health
        )
    )
    // Computed once here and captured by the judge, so later re-judgements reuse the entry-time
    // maturity instead of refetching candles.
    val maturity = entryMaturity(position)
    val newsRisk = _state.value.newsResearch.risk.newEntryBlocked
    // The fast lane's stand-in signal never met the liquidity gate: then the entry's pass stands.
    val liquidityPassed = signal.takeIf { it.liquidityReady }?.liquidityPassed ?: true
    // Round-trip cost in percent: fee and slippage, both ways. For example, fee 0.0004 and
    // slippage 0.001 give (0.0014 × 2) × 100 = 0.28.
    val executionCost = (effective.paperFeeRate + effective.paperSlippageRate) * 2 * 100.0
    // Whole minutes, truncated: a 9 minute 59 second hold counts as 9.
    val holdingMinutes = (trade.time - position.openedAt) / 60_000L
    // The closure captures everything it needs from this sell, so it can be re-run later with only
    // the 30 and 60 minute snapshots, after the position is gone.
    val judge: suspend (PostExitSnapshotEntity?, PostExitSnapshotEntity?) -> Unit = { post30, post60 ->
        val cause = LossRootCauseEngine.analyze(
            trade.pnlRate, reason, mfe, mae, holdingMinutes, post30?.changeFromExitPercent, post60?.changeFromExitPercent,
            regime, health, newsRisk, liquidityPassed, executionCost, maturity
        ).first
        dao.upsertLossRootCause(
            LossRootCauseRecordEntity(
                trade.id, position.market, trade.time, cause.name,
                StopQualityEngine.evaluateStop(reason, trade.pnlRate, post30?.priceFromEntryPercent, post60?.priceFromEntryPercent).name,
                StopQualityEngine.evaluateTrailing(reason, mfe, trade.pnlRate, post30?.changeFromExitPercent, post60?.changeFromExitPercent).name,
                mfe, mae, trade.pnlRate, reason, post30?.changeFromExitPercent, post60?.changeFromExitPercent
            )
        )
        CounterfactualExitType.values().forEach { type ->
            val sim = CounterfactualExitSimulator.simulate(
                type, position.avgPrice, position.highestPrice, low, trade.avgPrice, trade.pnlRate, reason, holdingMinutes,
                post30mPrice = post30?.currentPrice, post60mPrice = post60?.currentPrice
            )
            // The id "tradeId:TYPE" gives one row per sell and exit type, so each re-judgement
            // overwrites the earlier result instead of adding a row.
            dao.upsertCounterfactualExitSnapshot(
                CounterfactualExitSnapshotEntity("${trade.id}:${type.name}", trade.id, type.name, sim.pnlRate, sim.reason, sim.holdingMinutes, System.currentTimeMillis())
            )
        }
    }
    // First judgement with no post-exit prices, so a cause exists right away.
    judge(null, null)
    // trackPostExit invokes this again when the 30 or 60 minute snapshot arrives, and drops it
    // after the 60 minute one.
    exitJudgements[trade.id] = judge
    // The result goes to the first open re-entry attempt for this market in the order
    // recentSmartReentryAttempts returns them. An attempt counts as open when it is a re-entry and
    // has no resultPnl yet. A zero realized PnL counts as LOSS.
    dao.recentSmartReentryAttempts().firstOrNull { it.market == position.market && it.isReentry && it.resultPnl == null }?.let {
        dao.upsertSmartReentryAttempt(it.copy(resultPnl = trade.pnlRate, outcome = if (trade.realizedPnl > 0.0) "WIN" else "LOSS"))
    }
    // Refreshed here so the dashboard shows this sell's cause without waiting for the end of the
    // pass.
    _state.update { it.copy(lossRootCauseSummary = LossRootCauseEngine.summarize(dao.allLossRootCauses())) }
}

/** The entry's maturity from the 5-minute candles up to the buy (ChaseEntryDetector). */
private suspend fun TradingRepository.entryMaturity(position: PositionModel): EntryTimingMaturity {
    // A failed candle fetch gives an empty list instead of failing the sell's research.
    val before = runCatching { marketData.candles(position.market, 5) }.getOrDefault(emptyList())
        .filter { it.timestamp <= position.openedAt }.sortedBy { it.timestamp }
    val closes = before.map { it.close }
    // With no candles the average is NaN. NaN > 0.0 is false, so the ratio falls back to 1.0 and
    // last() is never called on the empty list.
    val averageVolume = before.map { it.volume }.average()
    val volumeRatio = if (averageVolume > 0.0) before.last().volume / averageVolume else 1.0
    return ChaseEntryDetector.detect(position.avgPrice, closes, Indicators.ema(closes, 20), Indicators.rsi(closes), volumeRatio)
}

/** A snapshot per tracked buy at each horizon reached, with MFE and MAE over the prices the passes saw. */
private suspend fun TradingRepository.trackPostEntry(tickers: Map<String, TickerModel>, health: Double, regime: String, now: Long) {
    // Loaded once per pass. The per-horizon query below still guards against a row written since.
    val done = dao.allPostEntrySnapshots().map { it.buyTradeId to it.horizonMinutes }.toSet()
    val held = dao.currentPositions(settings.mode.name).map { it.market }.toSet()
    dao.postEntryTrackers().forEach { t ->
        val price = tickers[t.market]?.tradePrice ?: return@forEach
        // A market no longer held is skipped once every horizon has its snapshot. A held market
        // keeps widening its extremes even after all horizons are done. The held check is by
        // market, not by buy.
        if (t.market !in held && PostExitHorizons.ALL.all { (t.buyTradeId to it) in done }) return@forEach
        // Extremes start at the entry price and widen with each pass's price. For example, entry
        // 100 with later prices 98 and 104 gives (98, 104); a later 101 leaves them unchanged.
        val (low, high) = (researchExtremes[t.buyTradeId] ?: (t.entryPrice to t.entryPrice)).let { minOf(it.first, price) to maxOf(it.second, price) }
        researchExtremes[t.buyTradeId] = low to high
        // A horizon is due once its minutes have elapsed since the buy and neither the preloaded
        // set nor the table has its snapshot. For example, a 5 minute horizon is due once 300,000
        // ms have passed.
        PostExitHorizons.ALL.filter { now - t.entryTime >= it * 60_000L && (t.buyTradeId to it) !in done && dao.postEntrySnapshotExists(t.buyTradeId, it) == 0 }.forEach { h ->
            val change = (price / t.entryPrice - 1.0) * 100.0
            val mfe = PostEntryQualityEngine.mfe(t.entryPrice, high)
            val mae = PostEntryQualityEngine.mae(t.entryPrice, low)
            dao.upsertPostEntrySnapshot(
                PostEntrySnapshotEntity(t.buyTradeId, t.market, now, h, t.entryPrice, price, change, mfe, mae, t.strategyScore, health, t.volumeChangePercent, regime, t.strategyVersion)
            )
            // The 5 and 15 minute horizons also fill the entry diagnostic's early returns, with
            // MFE and MAE as of that pass.
            if (h == 5) dao.entryDiagnosticByTradeId(t.buyTradeId)?.let { dao.upsertEntryDiagnostic(it.copy(first5mReturn = change, mfePercent = mfe, maePercent = mae)) }
            if (h == 15) dao.entryDiagnosticByTradeId(t.buyTradeId)?.let { dao.upsertEntryDiagnostic(it.copy(first15mReturn = change, mfePercent = mfe, maePercent = mae)) }
        }
    }
}

/** A snapshot per tracked sell at each horizon reached; the 30 and 60 minute ones re-judge the sell's loss cause and counterfactual exits. */
private suspend fun TradingRepository.trackPostExit(tickers: Map<String, TickerModel>, now: Long) {
    // The done set is loaded once; the table check in the filter below catches rows written since.
    val done = dao.allPostExitSnapshots().map { it.sellTradeId to it.horizonMinutes }.toSet()
    dao.allPostExitTrackers().forEach { t ->
        val price = tickers[t.market]?.tradePrice ?: return@forEach
        // Horizons are counted from the sell time, with the same due rule as the post-entry
        // snapshots.
        val due = PostExitHorizons.ALL.filter { now - t.sellTime >= it * 60_000L && (t.sellTradeId to it) !in done && dao.postExitSnapshotExists(t.sellTradeId, it) == 0 }
        due.forEach { h ->
            dao.upsertPostExitSnapshot(
                PostExitSnapshotEntity(t.sellTradeId, t.market, now, h, t.exitPrice, price, (price / t.exitPrice - 1.0) * 100.0, (price / t.entryPrice - 1.0) * 100.0)
            )
        }
        // The judgement re-runs only on the pass where the 30 or 60 minute snapshot is newly
        // written. All of the sell's snapshots are re-read, so the 60 minute run also sees the
        // stored 30 minute one.
        if (30 in due || 60 in due) {
            val snapshots = dao.postExitSnapshotsForTrade(t.sellTradeId)
            // A sell whose judge is not in exitJudgements is left as first judged.
            exitJudgements[t.sellTradeId]?.invoke(snapshots.firstOrNull { it.horizonMinutes == 30 }, snapshots.firstOrNull { it.horizonMinutes == 60 })
            // After the 60 minute judgement nothing more can arrive, so the judge is dropped.
            if (60 in due) exitJudgements.remove(t.sellTradeId)
        }
    }
}

/** A pending row per rejected candidate and gate, its best and worst move since, and its class once the last horizon has passed. */
private suspend fun TradingRepository.trackMissedOpportunities(
    signals: List<StrategySignalModel>, tickers: Map<String, TickerModel>, health: Double, regime: String, version: Long, now: Long
) {
    // Each pending row is moved forward with this pass's price; a row whose market has no ticker
    // waits.
    dao.pendingMissedOpportunities().forEach { m ->
        val price = tickers[m.market]?.tradePrice ?: return@forEach
        val change = (price / m.entryPrice - 1.0) * 100.0
        // Running extremes of the return since capture: a 2% rise then a 1% drop keep max 2 and
        // min -1.
        val row = m.copy(maxReturnPercent = maxOf(m.maxReturnPercent, change), minReturnPercent = minOf(m.minReturnPercent, change))
        // A row resolves once the last entry of PostExitHorizons.ALL, in minutes, has passed since
        // capture. Until then only its extremes change.
        val resolved = now - m.capturedAt >= PostExitHorizons.ALL.last() * 60_000L
        dao.upsertMissedOpportunity(if (resolved) row.copy(status = MissedOpportunityEngine.classify(row.maxReturnPercent, row.minReturnPercent).name, resolvedAt = now) else row)
    }
    // A rejected candidate without a positive price is skipped, since its price would become the
    // divisor of every later return.
    signals.filter { it.status == CandidateStatus.REJECTED && it.currentPrice > 0.0 }.forEach { s ->
        val reason = NoTradeDiagnostics.classifyRejectGate(s.failureReason)
        // One pending row per market and gate: a candidate rejected again by the same gate adds
        // nothing until its row resolves.
        if (dao.latestPendingMissed(s.market, reason) != null) return@forEach
        dao.upsertMissedOpportunity(
            MissedOpportunityEntity(
                capturedAt = now, market = s.market, reason = reason, strategyScore = s.score, aiScore = s.aiScore,
                entryPrice = s.currentPrice, marketHealth = health, marketRegime = regime, strategyVersion = version
            )
        )
    }
}

/** Keep, rotate or do nothing for each held position against the best candidate not held (advice only). */
private suspend fun TradingRepository.evaluateOpportunities(
    signals: List<StrategySignalModel>, tickers: Map<String, TickerModel>, effective: TradingSettings, health: Double, version: Long, now: Long
) {
    val held = dao.currentPositions(settings.mode.name)
    // The best candidate is the highest-scoring signal not already held, whatever its status. With
    // none, its fields go in as nulls and zeros.
    val best = signals.filter { s -> held.none { it.market == s.market } }.maxByOrNull { it.score }
    held.forEach { p ->
        val heldSignal = signals.firstOrNull { it.market == p.market }
        // Without a ticker the average price stands in, so the held return reads 0.
        val price = tickers[p.market]?.tradePrice ?: p.avgPrice
        // A held market with no signal this pass uses the score threshold as its score. The
        // ticker's change rate and the fees are converted to percent.
        val d = OpportunityCostEngine.evaluate(
            OpportunityInput(
                p.market, (price / p.avgPrice - 1.0) * 100.0, heldSignal?.score ?: effective.scoreThreshold, (tickers[p.market]?.signedChangeRate ?: 0.0) * 100.0,
                heldSignal?.volumeChangePercent ?: 0.0, heldSignal?.volatilityPercent ?: 0.0, heldSignal?.microSpreadPercent ?: 0.0, health, (now - p.openedAt) / 60_000L,
                best?.market, best?.score ?: 0.0, best?.momentumPercent ?: 0.0, best?.volumeChangePercent ?: 0.0,
                best?.volatilityPercent ?: 0.0, best?.microSpreadPercent ?: 0.0, health,
                effective.paperFeeRate * 100.0, effective.paperSlippageRate * 100.0, best?.status == CandidateStatus.BUY_READY
            )
        )
        // Stored per held position; recordResearch reads these rows back for opportunityDecisions.
        dao.upsertOpportunity(
            OpportunityDecisionEntity(
                time = d.computedAt, heldMarket = d.heldMarket, candidateMarket = d.candidateMarket, keepScore = d.keepScore,
                rotateScore = d.rotateScore, doNothingScore = d.doNothingScore, action = d.action.name, reason = d.reason, strategyVersion = version
            )
        )
    }
}
