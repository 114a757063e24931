/*
 * Runs one trading pass. scanOnce serialises passes with scanMutex on Dispatchers.Default and
 * takes either the local full scan or the server-primary path. The local pass walks the ScanStage
 * steps, each published to the heartbeat. It evaluates the market as a whole to get the effective
 * settings that every later step uses. It then sells through the position fast lane, picks fast
 * candidates, scores and quality-checks them, and runs them through the gates. A gate only touches
 * candidates still WATCHING, so each candidate keeps the first rejection reason. placeBuys orders
 * the BUY_READY ones. refreshAccount runs at several points so order sizes and RiskManager.canBuy
 * see the account as it stands. Any failure is counted in the heartbeat and rethrown; cancellation
 * is rethrown uncounted.
 */
package com.example.bithumbtrader

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * One scan pass: the Scan button runs `scanOnce()`, the service `scanOnce(!serverPrimaryMode)`.
 * The local path reads the market, sells what RiskManager.shouldSell says to sell, scores the fast
 * candidates, runs them through the gates in ScanStage order, buys the best BUY_READY ones, and
 * leaves the account, the funnel and the diagnostics in the dashboard state and the tables.
 */
suspend fun TradingRepository.scanOnce(localFullScan: Boolean = true) = withContext(Dispatchers.Default) {
    // Off the caller's thread: the Scan button calls from the main thread.
    scanMutex.withLock {
        // Holding scanMutex for the whole pass means a Scan button press and a service pass never
        // run at once. The server-primary path is handed protectPositions as its block.
        if (localFullScan) runLocalFullScan() else scanOnceServerPrimary { protectPositions() }
    }
}

/** The held positions' exits alone: what a server-primary pass keeps running when new buys are blocked. */
private suspend fun TradingRepository.protectPositions() {
    // With nothing held this returns before any ticker request.
    val held = dao.currentPositions(settings.mode.name)
    if (held.isEmpty()) return
    val tickers = tickers(held.map { it.market })
    runPositionFastLane(held, tickers, settings, executionEngine())
    // The account is re-valued after any sells, at the same tickers the lane used.
    refreshAccount(tickers)
}

/**
 * Each stage's elapsed time is measured separately for scanPerformance. marketDataMs covers
 * loading markets and tickers; executionScanMs covers the gates and the orders; dbMs covers
 * recording and research.
 */
private suspend fun TradingRepository.runLocalFullScan() {
    val startedAt = System.currentTimeMillis()
    val base = settings
    // The sequence advances at the start, so a failed pass still uses up a number.
    scanSequence += 1
    // The per-pass buy and sell counters start at zero; the other heartbeat fields keep the last
    // pass's values until they are overwritten.
    _state.update {
        it.copy(
            engineStatus = EngineStatus.RUNNING,
            androidAnalysisMode = "LOCAL_FULL_SCAN",
            androidFullMarketAnalysis = "YES",
            scanHeartbeat = it.scanHeartbeat.copy(
                scanSequence = scanSequence, scanStartedAt = startedAt,
                actualBuysThisScan = 0, sellEvaluationsThisScan = 0, actualSellsThisScan = 0
            )
        )
    }
    try {
        setScanStage(ScanStage.LOADING_MARKETS)
        val markets = marketData.loadKrwMarkets()
        setScanStage(ScanStage.TICKER)
        // The held list read here is the one the fast lane checks. Later steps re-read positions
        // because sells and buys change them.
        val held = dao.currentPositions(base.mode.name)
        // Held markets are included so a held coin outside the scanned list still gets a price for
        // its exit check.
        val tickers = loadTickers(markets.map { it.market }, held.map { it.market })
        val marketDataMs = System.currentTimeMillis() - startedAt
        // Valued before trading so that order sizes and RiskManager.canBuy see this pass's prices.
        refreshAccount(tickers)
        // From here on, everything is judged with the regime-adjusted settings this returns, not
        // with the saved ones.
        val effective = evaluateMarketWide(tickers)

        setScanStage(ScanStage.POSITION_FAST_LANE)
        val laneStartedAt = System.currentTimeMillis()
        val engine = executionEngine()
        // Sells run before any candidate is judged, so the gates and the account see the positions
        // after the exits.
        runPositionFastLane(held, tickers, effective, engine)
        val positionFastLaneMs = System.currentTimeMillis() - laneStartedAt

        setScanStage(ScanStage.FAST_SCAN)
        val fastStartedAt = System.currentTimeMillis()
        // The previous pass's top-signal markets go to the fast scan as well as this pass's
        // markets and tickers.
        val fast = FastScanEngine.scan(markets, tickers, _state.value.topSignals.map { it.market })
        val fastScanMs = System.currentTimeMillis() - fastStartedAt

        setScanStage(ScanStage.DEEP_SCAN)
        val deepStartedAt = System.currentTimeMillis()
        val candidates = fast.candidates.map { it.market }
        // A failed orderbook read leaves an empty map. Each candidate then has no book, and
        // netEdgeGate treats its spread as 99%.
        val books = runCatching { marketData.orderbook(candidates) }.getOrDefault(emptyList()).associateBy { it.market }
        // Derivatives are refreshed before the candidates are scored and published to the state
        // after the deep scan.
        refreshDerivatives(candidates)
        val latencies = mutableListOf<Long>()
        // The progress uses integer division: the 3rd of 40 candidates shows 3 × 100 / 40 = 7%.
        // candidates cannot be empty inside this map, so there is no division by zero.
        var signals = candidates.mapIndexed { index, market ->
            _state.update {
                it.copy(
                    analysisBatchIndex = index + 1, analysisBatchTotal = candidates.size,
                    analysisProgressPercent = (index + 1) * 100 / candidates.size,
                    scanHeartbeat = it.scanHeartbeat.copy(lastJudgedMarket = market)
                )
            }
            val t0 = System.currentTimeMillis()
            // Data quality also replaces the signal's price with this pass's ticker price, which
            // every later gate and the order use.
            val signal = withDataQuality(scanRawSignal(market, tickers, books, effective), tickers, books)
            latencies += System.currentTimeMillis() - t0
            // Bad or quarantined data is rejected before the score is checked. For example,
            // threshold 60 and PAPER offset 5 reject a score of 63 with "63 < 65".
            when {
                signal.dataQualityStatus == DataQualityStatus.BAD.name || signal.dataQualityStatus == DataQualityStatus.QUARANTINED.name ->
                    signal.rejected("DATA_QUALITY ${signal.dataQualityStatus} (${signal.dataQualityScore.toInt()})")
                // PaperRiskEngine raises the bar in PAPER after losses (its offset is 0 in LIVE).
                signal.score < effective.scoreThreshold + (_state.value.paperRisk?.thresholdOffset ?: 0.0) ->
                    signal.rejected("점수 부족 (${signal.score.toInt()} < ${(effective.scoreThreshold + (_state.value.paperRisk?.thresholdOffset ?: 0.0)).toInt()})")
                else -> signal
            }
        }
        val deepScanMs = System.currentTimeMillis() - deepStartedAt
        // The derivatives refreshed before the deep scan are published to the state only now.
        publishDerivatives()

        val executionStartedAt = System.currentTimeMillis()
        setScanStage(ScanStage.ENTRY_TIMING)
        // The gates run in this fixed order. A candidate rejected, or given a status other than
        // WATCHING, skips every gate after it.
        signals = signals.gate { entryTimingGate(it, effective) }
        setScanStage(ScanStage.SCALPING_AI)
        signals = signals.gate { scalpingAiGate(it, effective) }
        setScanStage(ScanStage.LIQUIDITY)
        signals = signals.gate { liquidityGate(it, tickers) }
        setScanStage(ScanStage.NET_EDGE)
        // The order size is taken from the account total at this point, scaled by the signal's own
        // allocation factor.
        signals = signals.gate { netEdgeGate(it, books[it.market], effective, orderSizeKrw(effective, it)) }
        setScanStage(ScanStage.RISK)
        // Re-read after the fast lane's sells, so a coin sold this pass no longer counts as held
        // in canBuy.
        val holdings = dao.currentPositions(base.mode.name).map { it.market }.toSet()
        signals = signals.gate { riskGate(it, books[it.market], effective, orderSizeKrw(effective, it), it.market in holdings) }
        // Every candidate's score is passed on, rejected ones included.
        signals.forEach { reentryCoordinator.updateScore(it.market, it.score) }

        setScanStage(ScanStage.ORDER)
        // placeBuys returns each ready signal in score order with its outcome. Keying by signalId
        // maps the outcomes back onto the full list in its original order.
        val ordered = placeBuys(signals.filter { it.status == CandidateStatus.BUY_READY }, tickers, books, effective, engine).associateBy { it.signalId }
        signals = signals.map { s -> ordered[s.signalId] ?: s }
        // HOLDING marks the candidates actually bought this pass.
        val bought = signals.filter { it.status == CandidateStatus.HOLDING }.map { it.market }.toSet()
        val executionScanMs = System.currentTimeMillis() - executionStartedAt

        setScanStage(ScanStage.POST_PROCESSING)
        val dbStartedAt = System.currentTimeMillis()
        // Written before the account refresh. For a bought market, recordSignals looks up its new
        // buy trade to store the trade id.
        recordSignals(signals, bought)
        // Valued again after the buys so the state and the research below see the new positions.
        refreshAccount(tickers)
        val funnel = NoTradeDiagnostics.buildFunnel(
            totalKrw = markets.size, fastCandidates = fast.candidates.size, deepCandidates = signals.size,
            // A bought candidate was BUY_READY when it passed the gates.
            signals = signals.map { if (it.status == CandidateStatus.HOLDING) it.copy(status = CandidateStatus.BUY_READY) else it }, scoreThreshold = effective.scoreThreshold, aiMinScore = effective.aiMinScore,
            chaseRejectScore = effective.chaseRejectScore, minEntryTiming = effective.minimumEntryTimingScore,
            minShortEdge = effective.scalpingMinimumShortNetEdgePercent, actualBuys = bought.size
        )
        // The tracker's history of funnels later feeds the no-trade diagnosis in the state update.
        gateFunnelTracker.record(funnel)
        recordResearch(signals, tickers, effective, funnel, bought)
        val dbMs = System.currentTimeMillis() - dbStartedAt
        val (apiCalls, rateLimitWaitMs, cacheHitRate) = marketData.optimizationStats()
        val completedAt = System.currentTimeMillis()
        // The success counters only move when every step above completed without throwing.
        lastSuccessfulScanAt = completedAt
        scanSuccessCount += 1
        // lastBlockGate is the gate with the most rejects, or "-" when none rejected.
        // lastBlockReason is the last candidate that is neither BUY_READY nor without a reason;
        // bought ones are excluded because their reason was cleared.
        _state.update {
            val heartbeat = it.scanHeartbeat.copy(
                scanCompletedAt = completedAt, scanDurationMs = completedAt - startedAt,
                lastSuccessfulScanAt = completedAt, nextExpectedScanAt = completedAt + NoTradeDiagnostics.SCAN_INTERVAL_MS,
                scanSuccessCount = scanSuccessCount, consecutiveScanFailures = 0,
                currentStage = ScanStage.COMPLETE.name, stageStartedAt = completedAt, stageElapsedMs = 0,
                watchingMarkets = markets.size, fastCandidates = fast.candidates.size, deepCandidates = signals.size,
                finalCandidates = signals.count { s -> s.status == CandidateStatus.BUY_READY || s.status == CandidateStatus.HOLDING },
                buyReady = funnel.buyReady,
                lastBlockGate = funnel.rejectCounts.maxByOrNull { e -> e.value }?.key ?: "-",
                lastBlockReason = signals.lastOrNull { s -> s.status != CandidateStatus.BUY_READY && s.failureReason.isNotBlank() }?.failureReason ?: "-"
            )
            // The last success and now are both the completion time, so the check sees no elapsed
            // time since the last success.
            val (stalled, stallMessage) = NoTradeDiagnostics.stallWarning(it.engineStatus == EngineStatus.RUNNING, completedAt, completedAt)
            val beat = heartbeat.copy(stallWarning = stalled, stallMessage = stallMessage)
            it.copy(
                pipelineStage = ScanStage.COMPLETE.name,
                topSignals = signals.sortedWith(BuyCandidateScoreComparator()),
                watchingCount = markets.size,
                candidateCount = signals.size,
                buyReadyCount = funnel.buyReady,
                fastCandidateCount = fast.candidates.size,
                deepCandidateCount = signals.size,
                finalCandidateCount = heartbeat.finalCandidates,
                currentAnalyzingMarket = candidates.lastOrNull() ?: it.currentAnalyzingMarket,
                lastAnalysisAt = completedAt,
                gateFunnel = funnel,
                scanHeartbeat = beat,
                noTradeDiagnosis = NoTradeDiagnostics.diagnose(it.engineStatus, beat, gateFunnelTracker.snapshots(completedAt), completedAt),
                executionDataInsufficientRate30m = insufficientRateLabel(30, completedAt),
                executionDataInsufficientRate1h = insufficientRateLabel(60, completedAt),
                executionDataInsufficientRate3h = insufficientRateLabel(180, completedAt),
                candidateLatency = ScanPerformanceProfiler.latency(latencies),
                scanPerformance = ScanPerformanceSnapshot(
                    totalScanMs = completedAt - startedAt, fastScanMs = fastScanMs, deepScanMs = deepScanMs,
                    executionScanMs = executionScanMs, positionFastLaneMs = positionFastLaneMs,
                    marketDataMs = marketDataMs, dbMs = dbMs, apiCallCount = apiCalls, cacheHitRate = cacheHitRate,
                    rateLimitWaitMs = rateLimitWaitMs
                ),
                smartReentryStates = smartReentryCoordinator.snapshot()
            )
        }
        // Written before recordRiskRows, whose profit velocity reads the recent balance snapshots
        // and so includes this pass.
        dao.upsertBalance(BalanceSnapshotEntity(completedAt, _state.value.totalValue, _state.value.krwBalance, _state.value.coinValue))
        // The deep-scanned candidates are the markets the one-off historical bootstrap would
        // sample.
        recordRiskRows(completedAt, candidates)
        runShadowResearch(signals, tickers, completedAt)
        // The samples this pass resolved may be what continuous learning waits for.
        maybeRunContinuousLearning(completedAt)
    } catch (e: CancellationException) {
        // Caught first because CancellationException is itself an Exception. Cancelling a pass is
        // rethrown without counting as a failure.
        throw e
    } catch (e: Exception) {
        // A failure adds to both failure counters and is rethrown. The stage left in the heartbeat
        // is the one that failed.
        _state.update {
            it.copy(
                scanHeartbeat = it.scanHeartbeat.copy(
                    scanFailureCount = it.scanHeartbeat.scanFailureCount + 1,
                    consecutiveScanFailures = it.scanHeartbeat.consecutiveScanFailures + 1
                )
            )
        }
        // Rethrown so the caller sees the failure.
        throw e
    }
}

/**
 * Each stage restarts its timer, so stageElapsedMs always refers to the stage now shown.
 */
private fun TradingRepository.setScanStage(stage: ScanStage) {
    val now = System.currentTimeMillis()
    _state.update {
        it.copy(pipelineStage = stage.name, scanHeartbeat = it.scanHeartbeat.copy(currentStage = stage.name, stageStartedAt = now, stageElapsedMs = 0))
    }
}

/** The tickers of the scan's markets and of the held ones (market data's WebSocket-then-REST read), and the socket's health. */
private suspend fun TradingRepository.loadTickers(scanMarkets: List<String>, heldMarkets: List<String>): Map<String, TickerModel> {
    // TickerCoverage decides the combined market list from the scanned and held markets.
    val tickers = tickers(TickerCoverage.requiredMarkets(scanMarkets, heldMarkets))
    // Only the socket's health label reaches the state; the tickers returned come from the
    // tickers() read.
    val health = ExecutionDataPipelineDiagnostics.webSocketHealth(tickerStream.status.value, tickerStream.lastMessageAt)
    _state.update { it.copy(websocketHealthLabel = health.health.name) }
    return tickers
}

/**
 * Regime (with hysteresis), anomalies, market health, the regime's strategy selection and set,
 * and the liquidity diagnosis of the whole market. Returns the settings the candidates are judged
 * with (the regime set's overlay on the user's settings).
 */
private suspend fun TradingRepository.evaluateMarketWide(tickers: Map<String, TickerModel>): TradingSettings {
    val now = System.currentTimeMillis()
    val before = _state.value
    // The raw class comes from the signed change rates of all tickers. The hysteresis holder
    // decides whether the shown regime actually changes.
    val regime = regimeHysteresis.update(MarketRegimeClassifier.classify(tickers.values.map { it.signedChangeRate }), now)
    // Anomalies come from the event messages of the last ten minutes, judged against the state
    // before this pass.
    val anomalies = AnomalyDetector.detect(dao.recentEventMessagesSince(now - ANOMALY_WINDOW_MS), before)
    // An empty ticker map and an API error in the previous state both go into the health score.
    val health = MarketHealthEngine.evaluate(regime, anomalies.size, tickers.isEmpty(), before.apiStatus == ConnectionStatus.ERROR)
    val selector = RegimeStrategySelector.select(regime, dao.regimePerformances(regime.regime.name), health)
    val base = settings
    // The decision and the overlay are built from the same inputs. The decision is shown in the
    // state; the overlay becomes the settings returned.
    val decision = RegimeStrategySetEngine.buildDecision(base, regime, base.mode, base.regimeStrategySetsEnabled, base.regimeStrategySetsPaperApplyEnabled)
    val effective = RegimeStrategySetEngine.applyOverlay(base, regime, base.mode, base.regimeStrategySetsEnabled, base.regimeStrategySetsPaperApplyEnabled)
    val previousDiagnostics = before.liquidityDiagnostics
    // The previous pass's overblocking flag and message carry forward here. recordResearch
    // replaces them later in this pass.
    val liquidity = LiquidityFilterEngine.diagnose(
        tickers.values, effective, regime.regime, health.score,
        previousDiagnostics?.overblockingWarning ?: false, previousDiagnostics?.overblockingMessage ?: ""
    )
    dao.upsertLiquidityScan(
        LiquidityScanEntity(
            now, liquidity.total, liquidity.pass, liquidity.rejectLowTradeValue,
            liquidity.distribution.p10, liquidity.distribution.p25, liquidity.distribution.p50,
            liquidity.distribution.p75, liquidity.distribution.p90,
            liquidity.requiredKrw, liquidity.percentileThreshold, liquidity.overblockingWarning
        )
    )
    val previousRegime = before.currentRegime.regime
    // A transition is stored only when the regime actually changes and the previous one was not
    // UNKNOWN, so the first classification adds none. The shown list is newest first and capped at
    // 20.
    val transitions = if (previousRegime != regime.regime && previousRegime != MarketRegime.UNKNOWN) {
        dao.insertRegimeTransition(RegimeTransitionEntity(fromRegime = previousRegime.name, toRegime = regime.regime.name, time = now, confidence = regime.confidence, healthScore = health.score))
        (listOf(RegimeTransitionView(previousRegime.name, regime.regime.name, now, regime.confidence)) + before.recentRegimeTransitions).take(20)
    } else before.recentRegimeTransitions
    // A crash-level market stops new entries and starts the cooldown; the cooldown then holds
    // them off for crashCooldownMinutes after the market recovers.
    val crash = health.level == MarketHealthLevel.CRASH
    // Every crash pass pushes the end forward. With crashCooldownMinutes 30, the cooldown ends
    // 1,800,000 ms after the last crash pass.
    val cooldownUntil = if (crash) now + base.crashCooldownMinutes * 60_000L else before.cooldownUntil
    val strategySetState = before.regimeStrategySet ?: RegimeStrategySetState()
    // A new strategy set records the set it replaced and the switch time; the same set only
    // refreshes its decision. cooldownActive is false during the crash itself, when
    // crashProtectionEngaged blocks entries instead.
    _state.update {
        it.copy(
            currentRegime = regime,
            recentRegimeTransitions = transitions,
            anomalies = anomalies,
            marketHealth = health,
            regimeSelector = selector,
            regimeStrategySet = if (strategySetState.active.setId == decision.setId) strategySetState.copy(active = decision)
                else strategySetState.copy(active = decision, previousSetId = strategySetState.active.setId, lastSwitchedAt = now),
            liquidityDiagnostics = liquidity,
            crashProtectionEngaged = crash,
            cooldownUntil = cooldownUntil,
            cooldownActive = !crash && now < cooldownUntil,
            sessionQuality = kstSessionQuality()
        )
    }
    // Called with the state from before this update, so a crash start or end is detected against
    // the previous crashProtectionEngaged.
    recordCrashEvent(crash, before, health, regime, now)
    return effective
}

/** Sells each held position that RiskManager.shouldSell calls out, at the pass's ticker price. */
private suspend fun TradingRepository.runPositionFastLane(
    held: List<PositionEntity>,
    tickers: Map<String, TickerModel>,
    effective: TradingSettings,
    engine: ExecutionEngine
) {
    // Both counts overwrite the heartbeat's per-pass counters at the end, including when
    // protectPositions runs the lane.
    var evaluations = 0
    var sells = 0
    held.forEach { entity ->
        val price = tickers[entity.market]?.tradePrice ?: return@forEach
        val highest = PaperTradingMath.highestPrice(entity.highestPrice, price)
        // The peak price is written only when it rises, so trailing exits see the highest price
        // across passes.
        if (highest > entity.highestPrice) dao.upsertPosition(entity.copy(highestPrice = highest, updatedAt = System.currentTimeMillis()))
        val position = PositionModel(entity.market, entity.quantity, entity.avgPrice, highest, entity.openedAt)
        // The score-drop rule needs the market's latest score; without one the threshold stands in.
        val signal = _state.value.topSignals.firstOrNull { it.market == entity.market }
            ?: StrategySignalModel(market = entity.market, score = effective.scoreThreshold, reason = "HOLD")
        // Counts every position that had a price, whether or not it sells.
        evaluations++
        val (sell, reason) = RiskManager().shouldSell(effective, position, price, signal)
        if (!sell) return@forEach
        // A thrown sell is logged and the position is left for the next pass.
        val order = runCatching { engine.sell(position, price, reason) }
            .onFailure { log("${settings.mode.name} SELL 실패 ${entity.market}: ${it.message}", "ERROR") }
            .getOrNull() ?: return@forEach
        // A returned order in state FAILED is also skipped: no sell count and no afterSell.
        if (order.state == "FAILED") {
            log("${settings.mode.name} SELL 실패 ${entity.market}: $reason", "ERROR")
            return@forEach
        }
        sells++
        log("${settings.mode.name} SELL ${entity.market} $reason @ ${price.toLong()}")
        // Only a sell that went through updates the loss streak, the re-entry guards and the
        // research.
        afterSell(position, price, reason, signal, effective)
    }
    _state.update {
        it.copy(scanHeartbeat = it.scanHeartbeat.copy(sellEvaluationsThisScan = evaluations, actualSellsThisScan = sells))
    }
}

/** The loss streak and its lock, the re-entry guards and the AI sample of the buy, from the sell's trade row. */
private suspend fun TradingRepository.afterSell(position: PositionModel, price: Double, reason: String, signal: StrategySignalModel, effective: TradingSettings) {
    // Only the paper engine books a SELL trade; a LIVE order leaves no row to learn the result from.
    val trade = dao.latestSellTrade(position.market)?.takeIf { settings.mode == TradeMode.PAPER } ?: return
    // One time is used for the exit record, the loss and the sample's resolution.
    val now = System.currentTimeMillis()
    // Any loss extends the streak and any non-negative result resets it: 2 losses and then a loss
    // gives 3; a break-even sell gives 0.
    val lossCount = if (trade.realizedPnl < 0.0) _state.value.consecutiveLossCount + 1 else 0
    _state.update {
        it.copy(consecutiveLossCount = lossCount, consecutiveLossLocked = RiskManager().consecutiveLossLocked(settings, lossCount))
    }
    // The cooldown settings are in minutes and are passed as milliseconds.
    reentryCoordinator.recordExit(
        position.market, reason, trade.pnlRate, signal.score,
        effective.stopLossCooldownMinutes * 60_000L, effective.trailingStopCooldownMinutes * 60_000L, now
    )
    // Only a positive realized PnL leaves a profit anchor for smart re-entry; a break-even sell is
    // recorded as a loss of 0.
    if (trade.realizedPnl > 0.0) {
        smartReentryCoordinator.recordProfitExit(
            ProfitExitAnchor(
                position.market, trade.avgPrice, now, position.avgPrice, position.highestPrice,
                trade.realizedPnl, trade.pnlRate, reason, signal.score, signal.aiScore,
                _state.value.currentRegime.regime.name, _state.value.marketHealth.score, signal.signalId
            ),
            effective.profitReentryCooldownMinutes
        )
    } else {
        smartReentryCoordinator.recordLoss(position.market, -trade.realizedPnl, now, effective.reentryChainWindowMinutes)
    }
    // The market's pending sample from the buy gets its label: 1.0 only when the trade made money
    // after costs. Stop and take-profit hits are read from the exact reason strings.
    dao.pendingAiSample(position.market)?.let { sample ->
        dao.upsertAiSample(
            sample.copy(
                outcomeLabel = if (trade.realizedPnl > 0.0) 1.0 else 0.0,
                realizedPnlRate = trade.pnlRate,
                resolvedAt = now,
                stopHit = reason == "STOP LOSS",
                takeProfitHit = reason == "TAKE PROFIT",
                profitableAfterCost = trade.realizedPnl > 0.0,
                netEdgeRealized = trade.pnlRate
            )
        )
    }
    // Runs last, after the streak and guards are updated, with the same trade row.
    researchAfterSell(position, trade, reason, signal, effective)
}

private suspend fun TradingRepository.withDataQuality(signal: StrategySignalModel, tickers: Map<String, TickerModel>, books: Map<String, OrderbookModel>): StrategySignalModel {
    val market = signal.market
    // The socket's ticker counts only if it is no older than staleTickerMillis.
    val socketTicker = tickerStream.latest(listOf(market), settings.staleTickerMillis)[market]
    val quality = DataIntegrityGuardian.evaluate(tickers[market], socketTicker, books[market], emptyList())
    // Only non-GOOD results are stored as events; every result is shown in the state.
    if (quality.status != DataQualityStatus.GOOD) {
        dao.upsertDataQualityEvent(DataQualityEventEntity(time = System.currentTimeMillis(), market = market, score = quality.score, status = quality.status.name, reasons = quality.reasons.joinToString(", ")))
    }
    _state.update { it.copy(currentAnalyzingMarket = market, dataQualityScore = quality.score, dataQualityStatus = quality.status) }
    // The pass's ticker price replaces the signal's price when present, so later gates and orders
    // use the same price the account was valued at.
    return signal.copy(
        currentPrice = tickers[market]?.tradePrice ?: signal.currentPrice,
        dataQualityScore = quality.score,
        dataQualityStatus = quality.status.name
    )
}

private fun TradingRepository.publishDerivatives() {
    // The map holds whatever the last refresh left for each market; all of it is published, not
    // only this pass's candidates.
    val items = derivativesIntelligence.values.toList()
    _state.update {
        it.copy(
            globalDerivatives = items,
            derivativesSupportedCount = items.count { d -> d.supportStatus == DerivativeSupportStatus.SUPPORTED },
            derivativesUnsupportedCount = items.count { d -> d.supportStatus == DerivativeSupportStatus.UNSUPPORTED },
            derivativesUnavailableCount = items.count { d -> d.supportStatus == DerivativeSupportStatus.TEMP_UNAVAILABLE },
            globalDerivativesMarketState = GlobalDerivativesMarketEngine.classify(items)
        )
    }
}

/**
 * A gate may pass a status other than REJECTED, such as a waiting one, and the candidate still
 * leaves the gate chain.
 */
private fun StrategySignalModel.rejected(reason: String, status: CandidateStatus = CandidateStatus.REJECTED) =
    copy(status = status, failureReason = reason)

/** Runs a gate on the candidates still open; a rejected or waiting one keeps its first reason. */
private inline fun List<StrategySignalModel>.gate(check: (StrategySignalModel) -> StrategySignalModel) =
    map { if (it.status == CandidateStatus.WATCHING) check(it) else it }

/**
 * The gate is rebuilt from the fields scanRawSignal stored; an unknown state name falls back to
 * NORMAL or NONE.
 */
private fun entryTimingGate(s: StrategySignalModel, effective: TradingSettings): StrategySignalModel {
    // The evaluation scanRawSignal made is carried on the signal; the gate reads only these fields.
    val evaluation = EntryTimingEvaluation(
        chaseScore = s.chaseEntryScore,
        entryTimingScore = s.entryTimingScore,
        state = runCatching { EntryTimingState.valueOf(s.entryTimingState) }.getOrDefault(EntryTimingState.NORMAL),
        retestState = runCatching { BreakoutRetestState.valueOf(s.breakoutRetestState) }.getOrDefault(BreakoutRetestState.NONE),
        overextensionAtr = s.overextensionAtr,
        momentumExhaustion = s.momentumExhaustion
    )
    val decision = EntryTimingEngine.gate(
        evaluation, effective.entryTimingGateEnabled, effective.chaseRejectScore,
        effective.extremeChaseScore, effective.minimumEntryTimingScore, effective.overextensionAtrMultiple
    )
    // When the gate does not allow entry, its wait status is used if it gives one, otherwise
    // REJECTED.
    return if (decision.allowed) s else s.rejected(decision.reason, decision.waitStatus ?: CandidateStatus.REJECTED)
}

/**
 * The AI minimum applies even when scalping execution is off. Only the execution checks below are
 * skipped in that case.
 */
private fun scalpingAiGate(s: StrategySignalModel, effective: TradingSettings): StrategySignalModel = when {
    s.aiScore < effective.aiMinScore -> s.rejected("AI Score 부족 (${s.aiScore.toInt()} < ${effective.aiMinScore.toInt()})")
    !effective.scalpingExecutionEnabled -> s
    // ENTER_NOW passes even when scalpEntryAllowed is false.
    !(s.scalpEntryAllowed || s.scalpExecutionState == "ENTER_NOW") -> s.rejected("SCALP_${s.scalpExecutionState} ${s.scalpReasonCodes.joinToString(",")}")
    // For example, an edge of 0.12% against a minimum of 0.15% is rejected with "0.12% < 0.15%".
    s.shortHorizonNetEdge < effective.scalpingMinimumShortNetEdgePercent ->
        s.rejected("SCALP_EDGE_TOO_SMALL ${"%.2f".format(s.shortHorizonNetEdge)}% < ${"%.2f".format(effective.scalpingMinimumShortNetEdgePercent)}%")
    else -> s
}

private fun TradingRepository.liquidityGate(s: StrategySignalModel, tickers: Map<String, TickerModel>): StrategySignalModel {
    // With no liquidity diagnosis yet, the required value is 0.
    val required = _state.value.liquidityDiagnostics?.requiredKrw ?: 0.0
    val decision = LiquidityFilterEngine.decide(tickers[s.market]?.accTradePrice24h ?: 0.0, required, tickers.values.map { it.accTradePrice24h })
    // The liquidity fields are kept on the signal whether it passes or not. liquidityReady marks
    // that a decision had market data; researchAfterSell reads it.
    val checked = s.copy(
        actual24hTradeValueKrw = decision.actualKrw, required24hTradeValueKrw = decision.requiredKrw,
        liquidityRank = decision.rank, liquidityTotal = decision.total, liquidityPercentile = decision.percentile,
        liquidityPassed = decision.passed, liquidityReady = decision.total > 0
    )
    return if (decision.passed) checked else checked.rejected(decision.detail)
}

/** Net edge after costs (NetEdgeGateEngine), the depth walk of the order, and the KRW net profit (NetProfitAfterCostEngine, which RiskManager.canBuy reads). */
private suspend fun TradingRepository.netEdgeGate(s: StrategySignalModel, book: OrderbookModel?, effective: TradingSettings, orderKrw: Double): StrategySignalModel {
    val price = s.currentPrice
    // The spread is taken as 99% when there is no book or its ask is not positive. For example,
    // ask 101 and bid 100 give about 0.99%.
    val spread = if (book != null && book.askPrice > 0.0) ((book.askPrice - book.bidPrice) / book.askPrice * 100.0).coerceAtLeast(0.0) else 99.0
    val depth = if (effective.executionDepthCheckEnabled && book != null) {
        // The depth walk sees only the best ask level of the book.
        OrderbookDepthEngine.walkBuy(listOf(OrderbookLevel(book.askPrice, book.askSize)), orderKrw, price, effective.paperFeeRate, effective.paperSlippageRate)
    } else null
    // Without a depth walk, the settings' slippage rate and zero impact stand in.
    val slippage = depth?.slippagePercent ?: (effective.paperSlippageRate * 100.0)
    val impact = depth?.marketImpactPercent ?: 0.0
    val performance = _state.value.overallPerformance
    // The fee is counted for both the buy and the sell.
    val edge = NetEdgeGateEngine.evaluate(
        signalScore = s.score, expectedReturnPercent = s.shortEdgeGrossMovePercent,
        feePercent = effective.paperFeeRate * 2 * 100.0, spreadPercent = spread, slippagePercent = slippage,
        marketImpactPercent = impact, riskPenaltyPercent = 0.0,
        historicalAccuracy = performance.winRate, sampleCount = performance.sampleCount,
        minNetEdgeMargin = effective.minNetEdgeMarginPercent
    )
    // Every candidate's edge decision is stored, allowed or not.
    dao.upsertNetEdgeDecision(
        NetEdgeDecisionEntity(
            time = System.currentTimeMillis(), market = s.market, signalScore = s.score,
            grossExpectedEdge = edge.grossExpectedEdge, executionCost = edge.expectedExecutionCost,
            netExpectedEdge = edge.netExpectedEdge, confidence = edge.confidence, sampleCount = edge.sampleCount,
            allowed = edge.allowed, reason = edge.reason
        )
    )
    // The KRW net profit is computed for every candidate. It does not decide this gate; its
    // allowed flag is stored on the signal for RiskManager.canBuy.
    val net = NetProfitAfterCostEngine.evaluate(
        entryPrice = price, plannedCapitalKrw = orderKrw, expectedGrossMovePercent = edge.grossExpectedEdge,
        spreadPercent = spread, oneWaySlippagePercent = slippage, marketImpactPercent = impact,
        oneWayFeePercent = effective.paperFeeRate * 100.0,
        absoluteMinimumNetProfitKrw = effective.absoluteMinimumNetProfitKrw,
        minimumNetProfitPercentOfOrder = effective.minimumNetProfitPercentOfOrder,
        minimumCostCoverageMultiple = effective.minimumCostCoverageMultiple
    )
    val checked = s.copy(
        grossExpectedEdge = edge.grossExpectedEdge, expectedExecutionCost = edge.expectedExecutionCost,
        netExpectedEdge = edge.netExpectedEdge, netEdgePassed = edge.allowed,
        depthWeightedFillPrice = depth?.weightedAverageFillPrice ?: 0.0,
        expectedSlippagePercent = slippage, expectedMarketImpactPercent = impact,
        estimatedInvestment = orderKrw,
        expectedGrossProfitKrw = net.expectedGrossProfitKrw, expectedRoundTripCostKrw = net.expectedRoundTripCostKrw,
        expectedRoundTripCostPercent = net.expectedRoundTripCostPercent, expectedNetProfitKrw = net.expectedNetProfitKrw,
        expectedNetProfitPercent = net.expectedNetProfitPercent, costToGrossProfitRatio = net.costToGrossProfitRatio,
        costCoverageMultiple = net.costCoverageMultiple, breakEvenPrice = net.breakEvenPrice,
        netProfitAfterCostPassed = net.allowed, netProfitAfterCostReason = net.reason
    )
    // Only the net-edge decision rejects here.
    return if (edge.allowed) checked else checked.rejected(edge.reason)
}

/** RiskManager.canBuy, then the re-entry guards (cooldown after a stop, smart re-entry after a profit exit). */
private fun TradingRepository.riskGate(s: StrategySignalModel, book: OrderbookModel?, effective: TradingSettings, orderKrw: Double, holding: Boolean): StrategySignalModel {
    // Account and order limits are checked first; a refusal here skips the re-entry guards.
    val (allowed, reason) = RiskManager().canBuy(effective, _state.value, s, book, holding, false, orderKrw)
    if (!allowed) return s.rejected(reason)
    val reentry = ReentryGuardPolicy.evaluate(reentryCoordinator.get(s.market), s, holding, false)
    // The ordinary re-entry guard comes before the smart re-entry check.
    if (!reentry.allowed) return s.rejected(reentry.detail)
    if (effective.profitReentryEnabled) {
        val smart = SmartReentryEngine.evaluate(
            smartReentryCoordinator.get(s.market), s, System.currentTimeMillis(), effective.profitReentryCooldownMinutes,
            effective.profitReentryScoreResetDrop, effective.minimumProfitReentryQuality, effective.maxProfitReentryRiskPercent
        )
        // The verdict is queued before observe, whatever its outcome, so blocked attempts are
        // researched too.
        noteSmartReentryAttempt(s, smart)
        smartReentryCoordinator.observe(s.market, smart)
        if (!smart.allowed) return s.rejected("PROFIT_REENTRY ${smart.status.name} ${smart.reasonCodes.joinToString(",")}")
    }
    // Passing every guard marks the candidate BUY_READY and clears any earlier reason.
    return s.copy(status = CandidateStatus.BUY_READY, failureReason = "")
}

/**
 * Buys the BUY_READY candidates, best score first: each is re-checked against the latest price
 * (moved away, signal age) and against RiskManager.canBuy with the account as it stands after the
 * buys before it. Returns them HOLDING when bought, REJECTED with the reason otherwise.
 */
private suspend fun TradingRepository.placeBuys(
    ready: List<StrategySignalModel>,
    tickers: Map<String, TickerModel>,
    books: Map<String, OrderbookModel>,
    effective: TradingSettings,
    engine: ExecutionEngine
): List<StrategySignalModel> = ready.sortedWith(BuyCandidateScoreComparator()).map { signal ->
    val market = signal.market
    // The socket's fresh price is preferred, then the pass's ticker; with neither, the price is 0.
    val price = tickerStream.latest(listOf(market), settings.staleTickerMillis)[market]?.tradePrice ?: tickers[market]?.tradePrice ?: 0.0
    // Recomputed per candidate: each earlier buy in this loop changed the account total.
    val orderKrw = orderSizeKrw(effective, signal)
    // Re-read per candidate, since a buy earlier in this loop adds a position.
    val holding = dao.currentPositions(settings.mode.name).any { it.market == market }
    // canBuy is evaluated with the state after the earlier buys, but its verdict is checked only
    // after the signal's age and price.
    val (allowed, riskReason) = RiskManager().canBuy(effective, _state.value, signal, books[market], holding, false, orderKrw)
    when {
        // The TTL is in milliseconds and shown in whole seconds: 15000 shows as "15s".
        !ScalpingSignalPolicy.isFresh(signal.timestamp, System.currentTimeMillis(), effective.scalpingSignalTtlMillis) ->
            return@map signal.rejected("SIGNAL_EXPIRED TTL ${effective.scalpingSignalTtlMillis / 1000}s")
        ScalpingSignalPolicy.priceMovedAway(price, signal.currentPrice, signal.entryAtrPercent, effective.scalpingPriceMovedAwayAtrMultiple) ->
            return@map signal.rejected("PRICE_MOVED_AWAY ${signal.currentPrice} → $price")
        !allowed -> return@map signal.rejected(riskReason)
    }
    val reason = "BUY score ${signal.score.toInt()} AI ${signal.aiScore.toInt()}"
    val order = runCatching { engine.buy(market, orderKrw, price, reason) }
        .onFailure { log("${settings.mode.name} BUY 실패 $market: ${it.message}", "ERROR") }
        .getOrNull()
    // An order that threw (already logged above) or came back FAILED is reported as ORDER_FAILED.
    if (order == null || order.state == "FAILED") {
        if (order != null) log("${settings.mode.name} BUY 실패 $market", "ERROR")
        return@map signal.rejected("ORDER_FAILED")
    }
    log("${settings.mode.name} BUY $market ${orderKrw.toLong()} KRW @ ${price.toLong()} (${signal.score.toInt()})")
    // A PAPER buy is known by its trade row; a LIVE one by the order's client id.
    val tradeId = if (settings.mode == TradeMode.PAPER) dao.latestBuyTrade(market)?.id else order.clientOrderId
    // The sample stays pending until afterSell labels it with the sell's result.
    dao.upsertAiSample(
        AiTrainingSampleEntity(
            market = market, time = System.currentTimeMillis(), featuresJson = signal.aiFeatures.joinToString(","),
            strategyScore = signal.score, aiScoreAtCapture = signal.aiScore, buyTradeId = tradeId,
            marketRegime = _state.value.currentRegime.regime.name, source = settings.mode.name,
            chaseEntry = signal.chaseEntryScore >= effective.chaseRejectScore,
            goodEntry = signal.entryQualityClassification == "GOOD" || signal.entryQualityClassification == "EARLY_GOOD"
        )
    )
    // trackEntry skips a buy without a trade id or positive price.
    trackEntry(tradeId, signal, price)
    smartReentryCoordinator.recordReentryBuy(market, signal.signalId)
    // Re-valued so the next candidate's order size and canBuy see this buy.
    refreshAccount(tickers)
    _state.update { it.copy(scanHeartbeat = it.scanHeartbeat.copy(actualBuysThisScan = it.scanHeartbeat.actualBuysThisScan + 1)) }
    // HOLDING marks the signal as bought; runLocalFullScan collects these as this pass's buys.
    signal.copy(status = CandidateStatus.HOLDING, failureReason = "")
}

/** The signal, entry-timing and scalping rows of every deep-scanned candidate, with the trade id of a buy. */
private suspend fun TradingRepository.recordSignals(signals: List<StrategySignalModel>, bought: Set<String>) {
    // All rows of the pass share one time.
    val now = System.currentTimeMillis()
    signals.forEach { s ->
        val decision = s.status.name
        // A candidate without a failure reason stores its signal reason.
        val reason = s.failureReason.ifBlank { s.reason }
        // The trade id is looked up only for a market bought this pass, within the current mode.
        val tradeId = if (s.market in bought) dao.latestBuyTrade(s.market, settings.mode.name)?.id else null
        // Keyed by signalId, so a signal stored again replaces its row.
        dao.upsertSignal(StrategySignalEntity(id = s.signalId, time = now, market = s.market, score = s.score, reason = reason))
        dao.upsertEntryDiagnostic(
            EntryDiagnosticEntity(
                market = s.market, time = now, tradeId = tradeId, strategyScore = s.score, aiScore = s.aiScore,
                entryTimingScore = s.entryTimingScore, chaseScore = s.chaseEntryScore, state = s.entryTimingState,
                pullbackState = s.pullbackState, retestState = s.breakoutRetestState,
                overextensionAtr = s.overextensionAtr, overextensionScore = s.overextensionScore,
                parabolicMove = s.parabolicMove, momentumExhaustion = s.momentumExhaustion, volumeClimax = s.volumeClimax,
                scoreVelocityPerMinute = s.scoreVelocityPerMinute, signalLagMs = s.signalLagMs,
                preEntry1mReturn = s.preEntry1mReturn, preEntry3mReturn = s.preEntry3mReturn, preEntry5mReturn = s.preEntry5mReturn,
                preEntry10mReturn = s.preEntry10mReturn, preEntry15mReturn = s.preEntry15mReturn,
                classification = s.entryQualityClassification, decision = decision, reason = reason
            )
        )
        dao.upsertScalpingDiagnostic(
            ScalpingExecutionDiagnosticEntity(
                market = s.market, time = now, tradeId = tradeId, entryPrice = s.currentPrice, strategyScore = s.score,
                aiScore = s.aiScore, entryTimingScore = s.entryTimingScore, chaseScore = s.chaseEntryScore,
                executionScore = s.scalpExecutionScore, executionConfidence = s.scalpExecutionConfidence,
                state = s.scalpExecutionState, marketState = s.scalpMarketState, momentumState = s.microMomentumState,
                volatilityRegime = s.microVolatilityRegime, return30s = s.microReturn30s, return1m = s.microReturn1m,
                return3m = s.microReturn3m, return5m = s.microReturn5m, volume10s = s.microVolume10s,
                volume30s = s.microVolume30s, volume1m = s.microVolume1m, volumeAcceleration = s.microVolumeAcceleration,
                momentum = s.microMomentum, momentumSlope = s.microMomentumSlope, momentumAcceleration = s.microMomentumAcceleration,
                rsi = s.microRsi, emaDistancePercent = s.microEmaDistancePercent, breakoutDistancePercent = s.microBreakoutDistancePercent,
                pullbackState = s.pullbackState, retestState = s.breakoutRetestState,
                marketRegime = _state.value.currentRegime.regime.name, marketHealth = _state.value.marketHealth.score,
                spreadPercent = s.microSpreadPercent, orderbookImbalance = s.microOrderbookImbalance,
                depthChangePercent = s.microDepthChangePercent, shortNetEdge = s.shortHorizonNetEdge,
                recommendedHorizonSeconds = s.recommendedScalpHorizonSeconds, executionCostPercent = s.expectedExecutionCost,
                decision = decision, reasonCodes = s.scalpReasonCodes.joinToString(",")
            )
        )
    }
}

/**
 * The account at this pass's prices into the state, today's row of daily_performance, and the
 * daily-loss lock. PAPER cash is the ledger of the PAPER trades; LIVE keeps the cash it has.
 */
internal suspend fun TradingRepository.refreshAccount(tickers: Map<String, TickerModel>) {
    val s = settings
    val mode = s.mode.name
    val positions = dao.currentPositions(mode)
    val trades = dao.tradesByMode(mode)
    // PAPER cash is recomputed from the initial amount and the trades. LIVE asks the exchange
    // using the first ticker's market, or KRW-BTC with none. A failed LIVE read keeps the last
    // known balance.
    val cash = if (s.mode == TradeMode.PAPER) PaperCashLedger.balance(s.paperInitialKrw, trades)
        else runCatching { liveKrwBalance(tickers.keys.firstOrNull() ?: "KRW-BTC") }.getOrDefault(_state.value.krwBalance)
    // A position without a ticker is valued at its average price, so its unrealized PnL is 0.
    val coinValue = positions.sumOf { it.quantity * (tickers[it.market]?.tradePrice ?: it.avgPrice) }
    val unrealized = positions.sumOf { it.quantity * ((tickers[it.market]?.tradePrice ?: it.avgPrice) - it.avgPrice) }
    val total = cash + coinValue
    val now = System.currentTimeMillis()
    // The day key and the midnight below both come from the device's default time zone.
    val today = SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(Date(now))
    val startOfDay = Calendar.getInstance().apply {
        timeInMillis = now; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    // The first refresh of a day finds no row, so the day starts at this total.
    val day = dao.dailyPerformanceFlow().first().firstOrNull { it.yyyymmdd == today }
    val startValue = day?.startValue ?: total
    val todayPnl = total - startValue
    // For example, a start of 1,000,000 and a total of 980,000 give a PnL of -20,000 and -2.0%.
    val todayPnlRate = if (startValue > 0.0) todayPnl / startValue * 100.0 else 0.0
    dao.upsertDaily(
        DailyPerformanceEntity(
            yyyymmdd = today, startValue = startValue, endValue = total,
            realizedPnl = trades.filter { it.side == "SELL" && it.time >= startOfDay }.sumOf { it.realizedPnl },
            maxDrawdown = maxOf(day?.maxDrawdown ?: 0.0, -todayPnlRate)
        )
    )
    // Cumulative PnL is measured against the paper capital and shown only in PAPER; LIVE keeps the
    // state's value.
    val cumulative = total - s.paperInitialKrw
    val positionModels = positions.map { PositionModel(it.market, it.quantity, it.avgPrice, it.highestPrice, it.openedAt) }
    _state.update {
        it.copy(
            totalValue = total, krwBalance = cash, coinValue = coinValue,
            todayPnl = todayPnl, todayPnlRate = todayPnlRate,
            cumulativePnl = if (s.mode == TradeMode.PAPER) cumulative else it.cumulativePnl,
            cumulativePnlRate = if (s.mode == TradeMode.PAPER && s.paperInitialKrw > 0.0) cumulative / s.paperInitialKrw * 100.0 else it.cumulativePnlRate,
            realizedPnl = trades.filter { t -> t.side == "SELL" }.sumOf { t -> t.realizedPnl },
            unrealizedPnl = unrealized,
            holdingCount = positions.size,
            dailyLossLocked = RiskManager().dailyLossLocked(s, startValue, total),
            consecutiveLossLocked = RiskManager().consecutiveLossLocked(s, it.consecutiveLossCount),
            portfolioHeat = PortfolioHeatEngine.evaluate(positionModels, total, s.stopLossPercent),
            paperRisk = PaperRiskEngine.evaluate(
                s.mode, it.consecutiveLossCount, RiskManager().dailyLossLocked(s, startValue, total),
                StrategyPerformanceEngine.fromTrades(trades), it.marketHealth, it.currentRegime
            )
        )
    }
    // Both run after the state update, so they see this refresh's totals and trades.
    refreshCounterfactualCapital(trades, s.paperInitialKrw)
    refreshAccountRisk(s, startValue, total, cash, trades)
}

/** LIVE cash: the KRW balance (bid_account) of the order-chance answer, the one balance the private API gives. */
private suspend fun TradingRepository.liveKrwBalance(market: String): Double {
    // The private API call is signed with the saved keys.
    val keys = SecureCredentialStore(context)
    val jwt = BithumbJwt(keys.accessKey(), keys.secretKey())
    val chance = ApiFactory.privateApi().orderChance(jwt.token(listOf("market" to market)), market).body()
    // A missing balance throws, which refreshAccount catches and answers with the last known
    // balance.
    return chance?.bidAccount?.balance?.toDouble() ?: error("LIVE 잔고 조회 실패")
}

/** The engine of the mode: the paper account with the settings' fee and slippage, or the exchange with the saved keys. */
internal fun TradingRepository.executionEngine(): ExecutionEngine =
    if (settings.mode == TradeMode.LIVE) {
        // LIVE without saved keys throws here, before any order is attempted.
        val keys = SecureCredentialStore(context)
        check(keys.hasKeys()) { "LIVE: Bithumb API 키 없음" }
        BithumbExecutionEngine(ApiFactory.privateApi(), BithumbJwt(keys.accessKey(), keys.secretKey()), dao)
    } else {
        PaperExecutionEngine(dao, settings.paperFeeRate, settings.paperSlippageRate)
    }

/** The order size of the local path: the smaller of the per-order and per-coin caps of the account's total, scaled by orderSizeMultiplier (PaperRisk, profit protection, capital growth, the signal's allocation). */
private fun TradingRepository.orderSizeKrw(effective: TradingSettings, signal: StrategySignalModel): Double =
    minOf(_state.value.totalValue * effective.maxOrderPercent / 100.0, _state.value.totalValue * effective.maxAssetPercentPerCoin / 100.0) *
        orderSizeMultiplier(effective, signal)

private fun insufficientRateLabel(minutes: Int, now: Long): String {
    // The rate is shown with its sample count: 0.25 over 40 shows "25% (40)". Without a rate, the
    // stats' note is shown.
    val stats = ExecutionDataPipelineDiagnostics.rateStats(minutes * 60_000L, now, "${minutes}m")
    return stats.executionDataInsufficientRate?.let { "%.0f%% (%d)".format(it * 100.0, stats.total) } ?: stats.note
}

/** The change of the 24h trade value since this market's previous scan, in percent (0 on the first). */
internal fun TradingRepository.volumeChangePercent(t: TickerModel): Double {
    // put stores this scan's value and returns the last one. The first call returns null and gives
    // 0. For example, 1,000 then 1,200 give 20.0. A second call in the same scan compares against
    // the value just stored.
    val previous = previousAccTradePrice.put(t.market, t.accTradePrice24h)
    return if (previous == null || previous <= 0.0) 0.0 else (t.accTradePrice24h / previous - 1.0) * 100.0
}

/**
 * Ten minutes in milliseconds: 600,000.
 */
private const val ANOMALY_WINDOW_MS = 10 * 60_000L
