package com.example.bithumbtrader

import kotlin.math.max

/**
 * Scans one market and returns the strategy signal enriched with entry-timing, AI, micro-flow,
 * derivatives and scalping-execution fields. Along the way it writes scanningMarket into state and
 * updates remoteDecisionByMarket, previousOrderbooks, derivativesIntelligence and scoreHistory for
 * this market.
 */
internal suspend fun TradingRepository.scanRawSignal(
    market: String,
    tickers: Map<String, TickerModel>,
    books: Map<String, OrderbookModel>,
    effective: TradingSettings
): StrategySignalModel {
    // Publish the market that is currently being scanned
    _state.value = _state.value.copy(scanningMarket = market)
    // A failed 5-minute fetch becomes an empty list, so scoring still runs on no candles instead
    // of aborting the scan.
    val candles = try { marketData.candles(market, 5) } catch (e: Throwable) { emptyList() }
    // A failed 1-minute fetch falls back to the 5-minute candles, so entry timing and realized
    // volatility then run on 5-minute data.
    val entryCandles = try { marketData.candles(market, 1) } catch (e: Throwable) { candles }
    val strategySignal = strategy.score(market, tickers[market], books[market], candles)
    // This copy is the history before the current score is added; the new point is appended only
    // after the scan, so entry timing never sees its own score twice.
    val aiHistory = scoreHistory[market]?.toList() ?: emptyList()
    val entryMetrics = EntryTimingEngine.evaluate(
        currentPrice = tickers[market]?.tradePrice ?: 0.0,
        candles1m = entryCandles,
        candles5m = candles,
        orderbookSnapshot = books[market],
        regime = _state.value.currentRegime.regime,
        marketHealth = _state.value.marketHealth,
        scoreHistory = aiHistory,
        currentScore = strategySignal.score,
        settingsThreshold = effective.scoreThreshold
    )
    // Features come from the 5-minute candles, not the 1-minute ones.
    val features = AiFeatureBuilder.build(tickers[market], candles)
    val aiDecision = aiDecisionProvider.decide(market, features)
    val aiPrediction = aiDecision.prediction
    val remoteDecision = aiDecision.remote
    // A remote answer is always cached. With no answer, an OFFLINE link is cached only while
    // remote AI is enabled, so the offline status stays visible per market.
    if (remoteDecision != null) {
        log("REMOTE AI $market Decision ${remoteDecision.decision ?: "-"} Strategy ${remoteDecision.strategyScore?.toInt() ?: "-"} AI ${aiPrediction.score.toInt()} Execution ${remoteDecision.executionScore?.toInt() ?: "-"} ShortEdge ${remoteDecision.shortEdge?.let { String.format("%+.2f", it) } ?: "null"} Latency ${aiDecision.networkLatencyMs ?: -1L}ms DecisionAge ${aiDecision.decisionAgeMs ?: -1L}ms Source ${aiDecision.source} Link ${aiDecision.linkStatus}")
        remoteDecisionByMarket[market] = aiDecision
    } else if (aiDecision.linkStatus == AiBrainLinkStatus.OFFLINE && settings.remoteAiEnabled) {
        remoteDecisionByMarket[market] = aiDecision
    }
    // Read the stored book before overwriting it. Pressure and depth change compare against the
    // previous scan's book, and writing first would compare the book with itself.
    val previousBook = previousOrderbooks[market]
    val currentBook = books[market]
    val obMetrics = ScalpingExecutionEngine.orderbookPressure(currentBook, previousBook)
    // A missing book leaves the older stored book in place, so the next comparison may span more
    // than one scan.
    currentBook?.let { previousOrderbooks[market] = it }
    // One timestamp serves the ticker age, the orderbook age and the micro-window counts, so they
    // are measured against the same instant.
    val inputNowMs = System.currentTimeMillis()
    val microSamples = tickerStream.recentMicroSamples(listOf(market))[market].orEmpty()
    // Marks that no tick samples exist and only 1-minute candles can stand in for them.
    val candleProxyUsed: Boolean = microSamples.isEmpty() && entryCandles.isNotEmpty()
    val micro = ScalpingExecutionEngine.microFlow(microSamples, tickers[market]?.tradePrice ?: 0.0)
    // Long.MAX_VALUE is the "no data" age. It becomes null in the log and 999_999 in the execution
    // input.
    val tickerAgeMs = tickers[market]?.let { TimestampUnits.ageMs(it.timestamp, inputNowMs) } ?: Long.MAX_VALUE
    val orderbookAgeMs = currentBook?.let { TimestampUnits.ageMs(it.timestamp, inputNowMs) } ?: Long.MAX_VALUE
    val derivativesSnapshot = derivativesSnapshots[market]
    // The signed change rate is a fraction and is scaled to percent, e.g. 0.012 becomes 1.2. A
    // missing ticker gives 0.0.
    val krwPriceChangePercent = tickers[market]?.signedChangeRate?.times(100.0) ?: 0.0
    // The cascade hint always comes from the KRW-BTC snapshot, whatever market is being scanned.
    val snapshot = GlobalDerivativesIntelligenceEngine.evaluate(
        snapshot = derivativesSnapshot,
        krwPriceChange1m = krwPriceChangePercent,
        krwMicroSamples = tickerStream.recentMicroSamples(listOf(market))[market].orEmpty(),
        krwRecentHistory = derivativesProvider?.recentHistory(market).orEmpty(),
        chaseScore = entryMetrics.chaseScore,
        entryTimingScore = entryMetrics.entryTimingScore,
        microMomentumState = ScalpingExecutionEngine.momentumState(
            return30s = micro.return30s,
            return1m = micro.return1m,
            return3m = micro.return3m,
            accelerationPercent = micro.return30s - (micro.return1m - micro.return30s)
        ),
        microBuyPressure = obMetrics.buyPressure,
        microCascadeHint = derivativesSnapshots["KRW-BTC"]?.liquidationState == LiquidationState.LIQUIDATION_CASCADE
    )
    derivativesIntelligence[market] = snapshot
    // Equals 2·r30s − r1m: the last 30 s return minus the 30 s before it. For example, r30s = 0.4
    // and r1m = 0.6 gives 0.4 − 0.2 = 0.2. The same formula is passed inline to momentumState
    // above.
    val accelerationPercent = micro.return30s - (micro.return1m - micro.return30s)
    val microSampleCounts = ExecutionDataPipelineDiagnostics.countMicroWindows(microSamples, inputNowMs)
    log(
        ExecutionDataPipelineDiagnostics.buildInputSnapshot(
            market = market,
            nowMs = inputNowMs,
            tradePrice = tickers[market]?.tradePrice,
            tickerAgeMs = if (tickerAgeMs == Long.MAX_VALUE) null else tickerAgeMs,
            orderbookAgeMs = if (currentBook == null) null else orderbookAgeMs,
            bidSize = currentBook?.bidSize,
            askSize = currentBook?.askSize,
            orderbookImbalancePercent = obMetrics.imbalance,
            orderbookPressurePercent = obMetrics.buyPressure,
            spreadPercent = if (currentBook == null) null else entryMetrics.spreadPercent,
            microSamples = microSamples,
            tapTempo = if (microSamples.isEmpty()) null else micro.tradeIntensity.toDouble(),
            tapAcceleration = entryMetrics.volumeAcceleration,
            microFlow = micro,
            atrPercent = entryMetrics.atrPercent,
            trendAlignmentPercent = strategySignal.momentumPercent,
            momentum = accelerationPercent,
            marketScore = strategySignal.score.toDouble(),
            executionScore = aiPrediction.score.toDouble(),
            entryTiming = entryMetrics.entryTimingScore.toDouble(),
            chaseScore = entryMetrics.chaseScore,
            signalAgeMs = null
        ).formatLog() + " microWindows=${microSampleCounts.first}/${microSampleCounts.second}/${microSampleCounts.third}"
    )
    // A missing book reports a 99% spread rather than 0, so it cannot look tight. Slippage is
    // estimated as max(0, (score − 70) × 0.08): score 85 gives 1.2%, and any score of 70 or less
    // gives 0. Derivatives count as supported only when the snapshot is SUPPORTED and not STALE.
    val scalpDecision = ScalpingExecutionEngine.evaluate(
        ScalpingExecutionInput(
        market = market,
        currentPrice = tickers[market]?.tradePrice ?: 0.0,
        return10sPercent = micro.return10s,
        return30sPercent = micro.return30s,
        return1mPercent = micro.return1m,
        return3mPercent = micro.return3m,
        return5mPercent = micro.return5m,
        volume10s = micro.volume10s,
        volume30s = micro.volume30s,
        volume1m = micro.volume1m,
        volumeAccelerationPercent = entryMetrics.volumeAcceleration,
        spreadPercent = if (currentBook == null) 99.0 else entryMetrics.spreadPercent,
        orderbookImbalancePercent = obMetrics.imbalance,
        bidSize = currentBook?.bidSize ?: 0.0,
        askSize = currentBook?.askSize ?: 0.0,
        depthChangePercent = obMetrics.depthChangePercent,
        depthStable = obMetrics.stable,
        tradeSpeed = micro.tradeIntensity,
        buyPressurePercent = obMetrics.buyPressure,
        sellPressurePercent = obMetrics.sellPressure,
        atrPercent = entryMetrics.atrPercent,
        realizedVolatilityPercent = Indicators.volatility(entryCandles.map { it.close }) * 100.0,
        trendAlignmentPercent = strategySignal.momentumPercent,
        momentumPercent = accelerationPercent,
        momentumAccelerationPercent = accelerationPercent,
        rsi = entryMetrics.rsi,
        distanceFromEmaPercent = entryMetrics.distanceFromEmaPercent,
        breakoutDistancePercent = entryMetrics.breakoutDistancePercent,
        pullbackState = entryMetrics.pullbackState,
        retestState = entryMetrics.retestState,
        aiScore = aiPrediction.score.toDouble(),
        userScore = strategySignal.score.toDouble(),
        marketRegime = _state.value.currentRegime.regime,
        riskScore = _state.value.marketHealth.score,
        estimatedSlippagePercent = max(0.0, (strategySignal.score - 70.0) * 0.08),
        entryTimingScore = entryMetrics.entryTimingScore,
        chaseScore = entryMetrics.chaseScore,
        entryPrice = tickers[market]?.tradePrice ?: 0.0,
        supported = snapshot.supportStatus == DerivativeSupportStatus.SUPPORTED && snapshot.freshness != DerivativeFreshness.STALE,
        derivativesSentiment = snapshot.derivativesSentiment,
        derivativesRisk = snapshot.derivativesRisk,
        openInterestChange5mPercent = derivativesSnapshots[market]?.oiChange5m,
        fundingState = snapshot.fundingState,
        positioningState = snapshot.positioningState,
        shortSqueezeScore = snapshot.shortSqueezeScore,
        longCrowdingRisk = snapshot.longSqueezeRisk,
        spotFuturesDivergence = snapshot.spotFuturesDivergence,
        globalLeadState = snapshot.globalLeadState,
        microSampleCount = microSamples.size,
        orderbookAvailable = currentBook != null && currentBook.bidSize > 0.0 && currentBook.askSize > 0.0,
        candleProxyUsed = candleProxyUsed,
        tickerSnapshotAgeMs = if (tickerAgeMs == Long.MAX_VALUE) 999_999L else tickerAgeMs,
        priceSnapshotAgeMs = if (orderbookAgeMs == Long.MAX_VALUE) 999_999L else orderbookAgeMs
        ),
        minimumNetShortEdgePercent = effective.scalpingMinimumShortNetEdgePercent,
        safetyMarginPercent = effective.scalpingSafetyMargin,
        minimumExecutionScore = effective.scalpingMinimumExecutionScore,
        maxSpreadPercent = effective.scalpingMaximumSpreadPercent,
        priceWindowAtrMultiple = effective.scalpingPriceMovedAwayAtrMultiple
    )
    // Record the state on every scan. recordGap returns a status only in some cases, and a log
    // line is written only when that status is flagged as a bug candidate.
    ExecutionDataPipelineDiagnostics.recordState(scalpDecision.state.name)
    ExecutionDataPipelineDiagnostics.recordGap(market, scalpDecision.executionDataStatus, scalpDecision.executionDataGaps)?.let { status ->
        if (status.bugCandidate) log("BUG_CANDIDATE market=${status.market} status=${status.lastStatus} durationMs=${status.durationMs} consecutive=${status.consecutiveCount} gaps=${status.lastGaps.joinToString(",")}")
    }
    // Keep only the 30 most recent score points per market. The deque is replaced inside the lock
    // rather than mutated in place.
    val now = System.currentTimeMillis()
    val nextHistory = (aiHistory + ScorePoint(now, strategySignal.score)).takeLast(30)
    synchronized(scoreHistory) {
        scoreHistory[market] = ArrayDeque(nextHistory)
    }
    val symbolTicker5m = tickers[market]
    // A missing ticker reports a 0.0 volume change.
    val marketIndicators5m = symbolTicker5m?.let { volumeChangePercent(it) } ?: 0.0

    val scalpDecision2 = scalpDecision
    // With no 5-minute candles, the signal type is derived from timestamp 0.
    return strategySignal.copy(
        timestamp = now,
        volumeChangePercent = marketIndicators5m,
        earlySignalType = EntryUrgencyAudit.candleSignalType(candles.lastOrNull()?.timestamp
            ?: 0L, 5
        ),
        aiConfidence = aiPrediction.score.toDouble(),
        aiDirection = aiPrediction.label,
        aiFeatures = features,
        entryTimingScore = entryMetrics.entryTimingScore,
        chaseScore = entryMetrics.chaseScore,
        entryState = entryMetrics.state.name,
        pullbackState = entryMetrics.pullbackState.name,
        retestState = entryMetrics.retestState.name,
        overextensionAtr = entryMetrics.overextensionAtr,
        overextensionScore = entryMetrics.overextensionScore,
        isParabolicMove = entryMetrics.parabolicMove,
        isExhaustion = entryMetrics.momentumExhaustion,
        volumeClimax = entryMetrics.volumeClimax,
        scoreVelocity = entryMetrics.scoreVelocityPerMinute,
        signalLagMs = entryMetrics.signalLagMs,
        priceMoveStart = entryMetrics.priceMoveStartTime,
        scoreCrossAt = entryMetrics.scoreCrossTime,
        preEntryChange1m = entryMetrics.preEntry1mReturn,
        preEntryChange3m = entryMetrics.preEntry3mReturn,
        preEntryChange5m = entryMetrics.preEntry5mReturn,
        preEntryChange10m = entryMetrics.preEntry10mReturn,
        preEntryChange15m = entryMetrics.preEntry15mReturn,
        atrVolatility = entryMetrics.atrPercent,
        classification = entryMetrics.classification.name,
        executionScore = scalpDecision2.executionScore,
        executionConfidence = scalpDecision2.executionConfidence,
        executionState = scalpDecision2.state.name,
        marketState = scalpDecision2.marketState.name,
        momentumState = scalpDecision2.momentumState.name,
        volatilityRegime = scalpDecision2.volatilityRegime.name,
        shortEdge = scalpDecision2.shortNetEdge,
        recommendedHorizonSeconds = scalpDecision2.recommendedHorizonSeconds,
        shortEdgeReasonCodes = scalpDecision2.reasonCodes,
        shortEdgeAllowed = scalpDecision2.allowed,
        priceMovedAway = scalpDecision2.priceMovedAway,
        freshWindowPassed = scalpDecision2.entryWindowOpen,
        scalper10sReturn = micro.return10s,
        scalper30sReturn = micro.return30s,
        scalper1mReturn = micro.return1m,
        scalper3mReturn = micro.return3m,
        scalper5mReturn = micro.return5m,
        scalperVolume10s = micro.volume10s,
        scalperVolume30s = micro.volume30s,
        scalperVolume1m = micro.volume1m,
        scalperVolumeAcceleration = entryMetrics.volumeAcceleration,
        scalperSpreadPercent = entryMetrics.spreadPercent,
        scalperOrderbookImbalance = obMetrics.imbalance,
        scalperDepthChanging = obMetrics.depthChangePercent,
        scalperMomentum = strategySignal.momentumPercent,
        scalperMomentumSlope = accelerationPercent,
        scalperMomentumAcceleration = accelerationPercent,
        scalperRsi3m = entryMetrics.rsi,
        scalperDistanceFromEmaPercent = entryMetrics.distanceFromEmaPercent,
        scalperBreakoutDistancePercent = entryMetrics.breakoutDistancePercent,
        scalperDerivativesSupportStatus = snapshot.supportStatus.name,
        scalperDerivativesProviderStatus = snapshot.providerStatus.name,
        scalperDerivativesFreshness = snapshot.freshness.name,
        scalperDerivativesSentiment = snapshot.derivativesSentiment,
        scalperDerivativesRisk = snapshot.derivativesRisk,
        scalperOiChange5mPercent = derivativesSnapshots[market]?.oiChange5m,
        derivativesFundingState = snapshot.fundingState.name,
        derivativesPositioningState = snapshot.positioningState.name,
        derivativesShortSqueezeScore = snapshot.shortSqueezeScore,
        derivativesLongCrowdingRisk = snapshot.longSqueezeRisk,
        derivativesSpotFuturesDivergence = snapshot.spotFuturesDivergence.name,
        derivativesGlobalLeadState = snapshot.globalLeadState.name,
        derivativesConfidence = snapshot.derivativesConfidence,
        derivativesGlobalMoveConfirmed = snapshot.globalMoveConfirmed,
        derivativesReasonCodes = snapshot.reasonCodes,
        shortGrossExpectedMovePercent = scalpDecision2.shortEdgeBreakdown.grossExpectedMovePercent,
        shortFeePercent = scalpDecision2.shortEdgeBreakdown.feePercent,
        shortSpreadPercent = scalpDecision2.shortEdgeBreakdown.spreadPercent,
        shortSlippagePercent = scalpDecision2.shortEdgeBreakdown.slippagePercent,
        shortMarketImpactPercent = scalpDecision2.shortEdgeBreakdown.marketImpactPercent,
        shortSafetyMarginPercent = scalpDecision2.shortEdgeBreakdown.safetyMargin,
        shortEdgeBreakdownText = scalpDecision2.shortEdgeBreakdown.format(),
        executionDataStatus = scalpDecision2.executionDataStatus.name,
        executionDataGaps = scalpDecision2.executionDataGaps,
        shortEdgeReliable = scalpDecision2.shortEdgeReliable,
        microSampleCount = microSamples.size,
    )
}
