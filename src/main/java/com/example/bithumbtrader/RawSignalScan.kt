/*
 * Scans one market end to end and returns its strategy signal with entry-timing, AI, micro-flow,
 * derivatives and scalping-execution fields added. Candles, ticker and orderbook data feed the
 * strategy score and EntryTimingEngine. Those results, plus orderbook pressure against the
 * previous scan's book and recent micro samples, feed GlobalDerivativesIntelligenceEngine and then
 * ScalpingExecutionEngine. The order matters: entry metrics must exist before the derivatives
 * evaluation, and both must exist before the scalping decision. The per-market maps (previous
 * books, remote decisions, derivatives results and score history) persist between scans, so each
 * call depends on what the last call for the same market stored.
 */
package com.example.bithumbtrader

import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.max

/**
 * Scans one market and returns the strategy signal enriched with entry-timing, AI, micro-flow,
 * derivatives and scalping-execution fields. Along the way it writes currentAnalyzingMarket into state and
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
    _state.value = _state.value.copy(currentAnalyzingMarket = market)
    // Cancellation is rethrown so coroutine cancellation still propagates. Any other failure
    // yields an empty list, and the strategy and entry engines then score with no candles.
    val candles = try { marketData.candles(market, 5) } catch (e: CancellationException) { throw e } catch (e: Throwable) { emptyList() }
    // Any failure here falls back to the candles from the first call, so entry timing still gets
    // data when only this request fails.
    val entryCandles = try { marketData.candles(market, 1) } catch (e: Throwable) { candles }
    // The ticker and orderbook may be null for this market; the strategy receives them as they
    // are.
    val strategySignal = strategy.score(market, tickers[market], books[market], candles)
    // Copies the stored history before this scan's score is appended, so entry timing sees only
    // earlier points.
    val aiHistory = scoreHistory[market]?.toList() ?: emptyList()
    // A missing ticker is passed as a price of 0.0.
    val entryMetrics = EntryTimingEngine.evaluate(
        currentPrice = tickers[market]?.tradePrice ?: 0.0,
        candles = entryCandles,
        strategyCandles = candles,
        orderbook = books[market],
        marketRegime = _state.value.currentRegime.regime,
        marketHealth = _state.value.marketHealth,
        scoreHistory = aiHistory,
        currentStrategyScore = strategySignal.score,
        scoreThreshold = effective.scoreThreshold
    )
    val features = AiFeatureBuilder.build(tickers[market], candles)
    // One provider call returns the local prediction, an optional remote decision and link
    // metadata.
    val aiDecision = aiDecisionProvider.decide(market, features)
    val aiPrediction = aiDecision.prediction
    val remoteDecision = aiDecision.remote
    // With a remote decision, it is logged and stored. With no remote decision, the entry is still
    // stored if the link is OFFLINE and remote AI is enabled, so the offline state is kept. In
    // every other case the previous entry stays in place.
    if (remoteDecision != null) {
        // Missing remote fields print as "-", a missing short edge as "null", and a missing
        // latency or decision age as -1.
        log("REMOTE AI $market Decision ${remoteDecision.decision ?: "-"} Strategy ${remoteDecision.strategyScore?.toInt() ?: "-"} AI ${aiPrediction.score.toInt()} Execution ${remoteDecision.executionScore?.toInt() ?: "-"} ShortEdge ${remoteDecision.shortEdge?.let { String.format("%+.2f", it) } ?: "null"} Latency ${aiDecision.networkLatencyMs ?: -1L}ms DecisionAge ${aiDecision.decisionAgeMs ?: -1L}ms Source ${aiDecision.source} Link ${aiDecision.linkStatus}")
        remoteDecisionByMarket[market] = aiDecision
    } else if (aiDecision.linkStatus == AiBrainLinkStatus.OFFLINE && settings.remoteAiEnabled) {
        remoteDecisionByMarket[market] = aiDecision
    }
    // The previous book is read before being replaced, so pressure and depth change compare this
    // scan with the last one.
    val previousBook = previousOrderbooks[market]
    val currentBook = books[market]
    val obMetrics = ScalpingExecutionEngine.orderbookPressure(currentBook, previousBook)
    // A null book leaves the old entry in place, so the next scan compares against the last book
    // that was seen.
    currentBook?.let { previousOrderbooks[market] = it }
    // One timestamp serves the ticker and orderbook ages and the micro-window counts, so they all
    // use the same reference.
    val inputNowMs = System.currentTimeMillis()
    val microSamples = tickerStream.recentMicroSamples(listOf(market))[market].orEmpty()
    // True when the stream has no samples for this market but candles exist; this is passed to the
    // scalping input.
    val candleProxyUsed: Boolean = microSamples.isEmpty() && entryCandles.isNotEmpty()
    val micro = ScalpingExecutionEngine.microFlow(microSamples, tickers[market]?.tradePrice ?: 0.0)
    // Long.MAX_VALUE marks a missing ticker. The diagnostics log turns it into null, and the
    // scalping input turns it into 999_999.
    val tickerAgeMs = tickers[market]?.let { TimestampUnits.ageMs(it.timestamp, inputNowMs) } ?: Long.MAX_VALUE
    val orderbookAgeMs = currentBook?.let { TimestampUnits.ageMs(it.timestamp, inputNowMs) } ?: Long.MAX_VALUE
    val derivativesSnapshot = derivativesSnapshots[market]
    // Converts the signed change rate to percent, for example 0.023 becomes 2.3. A missing ticker
    // or rate gives 0.
    val krwPriceChangePercent = tickers[market]?.signedChangeRate?.times(100.0) ?: 0.0
    // The momentum slope passed here is 2·return30s − return1m. For example, return30s 0.4 and
    // return1m 0.5 give 0.3. The BTC cascade flag comes from the KRW-BTC snapshot, so it is the
    // same for every market scanned.
    val snapshot = GlobalDerivativesIntelligenceEngine.evaluate(
        snapshot = derivativesSnapshot,
        spotChangePercent = krwPriceChangePercent,
        spotSamples = tickerStream.recentMicroSamples(listOf(market))[market].orEmpty(),
        derivativeHistory = derivativesProvider?.recentHistory(market).orEmpty(),
        chaseScore = entryMetrics.chaseScore,
        entryTimingScore = entryMetrics.entryTimingScore,
        microMomentum = ScalpingExecutionEngine.momentumState(
            return30s = micro.return30s,
            return1m = micro.return1m,
            return3m = micro.return3m,
            momentumSlope = micro.return30s - (micro.return1m - micro.return30s)
        ),
        buyPressure = obMetrics.buyPressure,
        btcLongLiquidationCascade = derivativesSnapshots["KRW-BTC"]?.liquidationState == LiquidationState.LIQUIDATION_CASCADE
    )
    // Stored per market and then reused below for the scalping input and the returned fields.
    derivativesIntelligence[market] = snapshot
    // Compares the last 30 seconds with the 30 seconds before them (return1m − return30s). For
    // example, 0.2 and 0.5 give 0.2 − 0.3 = −0.1, meaning the move is slowing. The same value
    // fills the slope and acceleration inputs.
    val accelerationPercent = micro.return30s - (micro.return1m - micro.return30s)
    // Returns a triple of sample counts, printed as first/second/third in the log line.
    val microSampleCounts = ExecutionDataPipelineDiagnostics.countMicroWindows(microSamples, inputNowMs)
    // The short edge is logged as null because the scalping decision is computed only after this
    // snapshot.
    log(
        ExecutionDataPipelineDiagnostics.buildInputSnapshot(
            market = market,
            now = inputNowMs,
            tickerPrice = tickers[market]?.tradePrice,
            tickerAgeMs = if (tickerAgeMs == Long.MAX_VALUE) null else tickerAgeMs,
            orderbookAgeMs = if (currentBook == null) null else orderbookAgeMs,
            bidDepth = currentBook?.bidSize,
            askDepth = currentBook?.askSize,
            imbalance = obMetrics.imbalance,
            buyPressure = obMetrics.buyPressure,
            spread = if (currentBook == null) null else entryMetrics.spreadPercent,
            samples = microSamples,
            tradeIntensity = if (microSamples.isEmpty()) null else micro.tradeIntensity,
            volumeAcceleration = entryMetrics.volumeAcceleration,
            flow = micro,
            atr = entryMetrics.atrPercent,
            momentum = strategySignal.momentumPercent,
            momentumSlope = accelerationPercent,
            strategyScore = strategySignal.score,
            aiScore = aiPrediction.score,
            entryTimingScore = entryMetrics.entryTimingScore,
            chaseScore = entryMetrics.chaseScore,
            shortEdge = null
        ).formatLog() + " microWindows=${microSampleCounts.first}/${microSampleCounts.second}/${microSampleCounts.third}"
    )
    // A missing book reports a 99% spread rather than 0, so it cannot look tight. The net edge is
    // estimated as max(0, (score − 70) × 0.08): score 85 gives 1.2%, and any score of 70 or less
    // gives 0. Derivatives count as supported only when the snapshot is SUPPORTED and not STALE.
    val scalpDecision = ScalpingExecutionEngine.evaluate(
        ScalpingExecutionInput(
        market = market,
        currentPrice = tickers[market]?.tradePrice ?: 0.0,
        return10s = micro.return10s,
        return30s = micro.return30s,
        return1m = micro.return1m,
        return3m = micro.return3m,
        return5m = micro.return5m,
        volume10s = micro.volume10s,
        volume30s = micro.volume30s,
        volume1m = micro.volume1m,
        volumeAcceleration = entryMetrics.volumeAcceleration,
        bidAskSpread = if (currentBook == null) 99.0 else entryMetrics.spreadPercent,
        orderbookImbalance = obMetrics.imbalance,
        bidDepth = currentBook?.bidSize ?: 0.0,
        askDepth = currentBook?.askSize ?: 0.0,
        depthChangePercent = obMetrics.depthChangePercent,
        orderbookStable = obMetrics.stable,
        tradeIntensity = micro.tradeIntensity,
        buyPressure = obMetrics.buyPressure,
        sellPressure = obMetrics.sellPressure,
        atrPercent = entryMetrics.atrPercent,
        shortVolatilityPercent = Indicators.volatility(entryCandles.map { it.close }) * 100.0,
        momentum = strategySignal.momentumPercent,
        momentumSlope = accelerationPercent,
        momentumAcceleration = accelerationPercent,
        rsi = entryMetrics.rsi,
        emaDistancePercent = entryMetrics.distanceFromEmaPercent,
        breakoutDistancePercent = entryMetrics.breakoutDistancePercent,
        pullbackState = entryMetrics.pullbackState,
        retestState = entryMetrics.retestState,
        aiScore = aiPrediction.score,
        strategyScore = strategySignal.score,
        marketRegime = _state.value.currentRegime.regime,
        marketHealth = _state.value.marketHealth.score,
        netEdge = max(0.0, (strategySignal.score - 70.0) * 0.08),
        entryTimingScore = entryMetrics.entryTimingScore,
        chaseScore = entryMetrics.chaseScore,
        currentSignalPrice = tickers[market]?.tradePrice ?: 0.0,
        derivativesAvailable = snapshot.supportStatus == DerivativeSupportStatus.SUPPORTED && snapshot.freshness != DerivativeFreshness.STALE,
        derivativesSentiment = snapshot.derivativesSentiment,
        derivativesRisk = snapshot.derivativesRisk,
        openInterestChange5m = derivativesSnapshots[market]?.oiChange5m,
        derivativesFundingState = snapshot.fundingState,
        derivativesPositioningState = snapshot.positioningState,
        shortSqueezeScore = snapshot.shortSqueezeScore,
        longSqueezeRisk = snapshot.longSqueezeRisk,
        spotFuturesDivergence = snapshot.spotFuturesDivergence,
        globalLeadState = snapshot.globalLeadState,
        microSampleCount = microSamples.size,
        orderbookPresent = currentBook != null && currentBook.bidSize > 0.0 && currentBook.askSize > 0.0,
        usedCandleProxyForMicro = candleProxyUsed,
        tickerAgeMs = if (tickerAgeMs == Long.MAX_VALUE) 999_999L else tickerAgeMs,
        orderbookAgeMs = if (orderbookAgeMs == Long.MAX_VALUE) 999_999L else orderbookAgeMs
        ),
        minShortNetEdgePercent = effective.scalpingMinimumShortNetEdgePercent,
        safetyMargin = effective.scalpingSafetyMargin,
        minimumExecutionScore = effective.scalpingMinimumExecutionScore,
        maximumSpreadPercent = effective.scalpingMaximumSpreadPercent,
        priceMovedAwayAtrMultiple = effective.scalpingPriceMovedAwayAtrMultiple
    )
    // Records the decision state name for the pipeline diagnostics.
    ExecutionDataPipelineDiagnostics.recordState(scalpDecision.state.name)
    // recordGap returns a status or null. A BUG_CANDIDATE line is logged only when the returned
    // status has bugCandidate set.
    ExecutionDataPipelineDiagnostics.recordGap(market, scalpDecision.executionDataStatus, scalpDecision.executionDataGaps)?.let { status ->
        if (status.bugCandidate) log("BUG_CANDIDATE market=${status.market} status=${status.lastStatus} durationMs=${status.durationMs} consecutive=${status.consecutiveCount} gaps=${status.lastGaps.joinToString(",")}")
    }
    // A fresh timestamp, taken after the scan, stamps both the score point and the returned
    // signal.
    val now = System.currentTimeMillis()
    // Appends this score and keeps the newest 30 points. With 30 points already stored, the oldest
    // one is dropped.
    val nextHistory = (aiHistory + ScorePoint(now, strategySignal.score)).takeLast(30)
    // The deque is replaced as a whole under the map's lock. It is built from the snapshot read at
    // the start of the scan, not re-read here.
    synchronized(scoreHistory) {
        scoreHistory[market] = ArrayDeque(nextHistory)
    }
    // A missing ticker reports a volume change of 0.
    val tickerVolumeChangePercent = tickers[market]?.let { volumeChangePercent(it) } ?: 0.0

    // Copying keeps the strategy's own fields and overlays the computed ones. The candle signal
    // type uses the last candle's timestamp, or 0 when there are no candles, together with the
    // same 5 passed to the first candles call.
    return strategySignal.copy(
        timestamp = now,
        volumeChangePercent = tickerVolumeChangePercent,
        candleSignalType = EntryUrgencyAudit.candleSignalType(candles.lastOrNull()?.timestamp
            ?: 0L, 5
        ),
        aiScore = aiPrediction.score,
        aiLabel = aiPrediction.label,
        aiFeatures = features,
        entryTimingScore = entryMetrics.entryTimingScore,
        chaseEntryScore = entryMetrics.chaseScore,
        entryTimingState = entryMetrics.state.name,
        pullbackState = entryMetrics.pullbackState.name,
        breakoutRetestState = entryMetrics.retestState.name,
        overextensionAtr = entryMetrics.overextensionAtr,
        overextensionScore = entryMetrics.overextensionScore,
        parabolicMove = entryMetrics.parabolicMove,
        momentumExhaustion = entryMetrics.momentumExhaustion,
        volumeClimax = entryMetrics.volumeClimax,
        scoreVelocityPerMinute = entryMetrics.scoreVelocityPerMinute,
        signalLagMs = entryMetrics.signalLagMs,
        priceMoveStartTime = entryMetrics.priceMoveStartTime,
        scoreCrossTime = entryMetrics.scoreCrossTime,
        preEntry1mReturn = entryMetrics.preEntry1mReturn,
        preEntry3mReturn = entryMetrics.preEntry3mReturn,
        preEntry5mReturn = entryMetrics.preEntry5mReturn,
        preEntry10mReturn = entryMetrics.preEntry10mReturn,
        preEntry15mReturn = entryMetrics.preEntry15mReturn,
        entryAtrPercent = entryMetrics.atrPercent,
        entryQualityClassification = entryMetrics.classification.name,
        scalpExecutionScore = scalpDecision.executionScore,
        scalpExecutionConfidence = scalpDecision.executionConfidence,
        scalpExecutionState = scalpDecision.state.name,
        scalpMarketState = scalpDecision.marketState.name,
        microMomentumState = scalpDecision.momentumState.name,
        microVolatilityRegime = scalpDecision.volatilityRegime.name,
        shortHorizonNetEdge = scalpDecision.shortNetEdge,
        recommendedScalpHorizonSeconds = scalpDecision.recommendedHorizonSeconds,
        scalpReasonCodes = scalpDecision.reasonCodes,
        scalpEntryAllowed = scalpDecision.allowed,
        scalpPriceMovedAway = scalpDecision.priceMovedAway,
        scalpEntryWindowOpen = scalpDecision.entryWindowOpen,
        microReturn10s = micro.return10s,
        microReturn30s = micro.return30s,
        microReturn1m = micro.return1m,
        microReturn3m = micro.return3m,
        microReturn5m = micro.return5m,
        microVolume10s = micro.volume10s,
        microVolume30s = micro.volume30s,
        microVolume1m = micro.volume1m,
        microVolumeAcceleration = entryMetrics.volumeAcceleration,
        microSpreadPercent = entryMetrics.spreadPercent,
        microOrderbookImbalance = obMetrics.imbalance,
        microDepthChangePercent = obMetrics.depthChangePercent,
        microMomentum = strategySignal.momentumPercent,
        microMomentumSlope = accelerationPercent,
        microMomentumAcceleration = accelerationPercent,
        microRsi = entryMetrics.rsi,
        microEmaDistancePercent = entryMetrics.distanceFromEmaPercent,
        microBreakoutDistancePercent = entryMetrics.breakoutDistancePercent,
        derivativesSupportStatus = snapshot.supportStatus.name,
        derivativesProviderStatus = snapshot.providerStatus.name,
        derivativesFreshness = snapshot.freshness.name,
        derivativesSentiment = snapshot.derivativesSentiment,
        derivativesRisk = snapshot.derivativesRisk,
        derivativesOiChange5m = derivativesSnapshots[market]?.oiChange5m,
        derivativesFundingState = snapshot.fundingState.name,
        derivativesPositioningState = snapshot.positioningState.name,
        shortSqueezeScore = snapshot.shortSqueezeScore,
        longSqueezeRisk = snapshot.longSqueezeRisk,
        spotFuturesDivergence = snapshot.spotFuturesDivergence.name,
        globalLeadState = snapshot.globalLeadState.name,
        derivativesConfidence = snapshot.derivativesConfidence,
        globalMoveConfirmed = snapshot.globalMoveConfirmed,
        derivativesReasonCodes = snapshot.reasonCodes,
        shortEdgeGrossMovePercent = scalpDecision.shortEdgeBreakdown.grossExpectedMovePercent,
        shortEdgeFeePercent = scalpDecision.shortEdgeBreakdown.feePercent,
        shortEdgeSpreadPercent = scalpDecision.shortEdgeBreakdown.spreadPercent,
        shortEdgeSlippagePercent = scalpDecision.shortEdgeBreakdown.slippagePercent,
        shortEdgeImpactPercent = scalpDecision.shortEdgeBreakdown.marketImpactPercent,
        shortEdgeSafetyMargin = scalpDecision.shortEdgeBreakdown.safetyMargin,
        shortEdgeCostBreakdownText = scalpDecision.shortEdgeBreakdown.format(),
        executionDataStatus = scalpDecision.executionDataStatus.name,
        executionDataGaps = scalpDecision.executionDataGaps,
        shortEdgeReliable = scalpDecision.shortEdgeReliable,
        microSampleCount = microSamples.size,
    )
}
