package com.example.bithumbtrader

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/*
 * Server Primary: the AI server runs the paper account and the app mirrors it. The server's paper
 * state, trades and dashboard come into the dashboard state for the selected exchange (the /upbit
 * paths for Upbit); without a ready, ONLINE server the pass blocks new buys and only protects the
 * held positions (POSITION_SAFETY_ONLY).
 */

/** The client takes the trading AI token from SecureCredentialStore at every call. */
internal fun TradingRepository.buildAiDecisionProvider(baseUrl: String): CompositeAiDecisionProvider {
    val local = LocalAiDecisionProvider { aiModel }
    val client = HetznerAiBrainClient(
        baseUrl = baseUrl.trimEnd('/'),
        tokenProvider = { SecureCredentialStore(context).tradingAiToken() },
    )
    return CompositeAiDecisionProvider(HetznerAiDecisionProvider(client, local) { settings }, local) { settings }
}

private val TradingRepository.selectedExchangeId: ExchangeId
    get() = ExchangeId.from(state.value.selectedExchange)

/** A row belongs to the exchange its position key (or exchange field) names; a row naming none to [exchange]. */
private fun belongsTo(exchange: ExchangeId, rowExchange: String?, positionKey: String?): Boolean =
    ExchangeIsolation.parseExchange(positionKey ?: ExchangeIsolation.positionKey(rowExchange ?: exchange.name, "")) == exchange

private fun RemotePaperState.onlyFor(exchange: ExchangeId): RemotePaperState = copy(
    positions = positions?.filter { belongsTo(exchange, it.exchange, it.positionKey) },
    recentTrades = recentTrades?.filter { belongsTo(exchange, it.exchange, it.positionKey) },
)

/**
 * Switched at once, before any coroutine; the server paper rows of the exchange left behind are
 * cleared, so the new exchange's restore and refresh fill the state with its own account only.
 */
fun TradingRepository.selectExchange(exchange: ExchangeId) {
    _state.update { s ->
        if (ExchangeId.from(s.selectedExchange) == exchange) return@update s
        val blank = DashboardState()
        s.copy(
            selectedExchange = exchange.name,
            serverPaperAuto = blank.serverPaperAuto,
            serverPaperCash = blank.serverPaperCash,
            serverPaperTotalValue = blank.serverPaperTotalValue,
            serverPaperRealizedPnl = blank.serverPaperRealizedPnl,
            serverPaperUnrealizedPnl = blank.serverPaperUnrealizedPnl,
            serverPaperPositionCount = blank.serverPaperPositionCount,
            serverPaperTickCount = blank.serverPaperTickCount,
            serverPaperInitialCash = blank.serverPaperInitialCash,
            serverPaperCoinValue = blank.serverPaperCoinValue,
            serverPaperTotalPnl = blank.serverPaperTotalPnl,
            serverPaperTotalPnlRate = blank.serverPaperTotalPnlRate,
            serverPaperUpdatedAt = blank.serverPaperUpdatedAt,
            serverPaperLastTickAt = blank.serverPaperLastTickAt,
            serverPaperPositions = blank.serverPaperPositions,
            serverPaperTrades = blank.serverPaperTrades,
            serverPaperNewBuyPaused = blank.serverPaperNewBuyPaused,
            serverPaperBuyResumeMode = blank.serverPaperBuyResumeMode,
            serverPaperPauseReason = blank.serverPaperPauseReason,
            serverPaperTopLossCauses = blank.serverPaperTopLossCauses,
            serverPaperUiSynced = false,
            serverPaperTradesSyncStatus = blank.serverPaperTradesSyncStatus,
            serverPaperTradesSyncError = blank.serverPaperTradesSyncError,
            serverPaperTradesSyncedAt = blank.serverPaperTradesSyncedAt,
            topSignals = if (s.androidAnalysisMode == "SERVER_PRIMARY_VIEWER") emptyList() else s.topSignals,
        )
    }
}

/**
 * Pulls the selected exchange's paper account from the server into the state and reports to the
 * server whether the screen now matches it. A failure is shown (serverStatusLabel) and rethrown.
 */
suspend fun TradingRepository.restoreServerPaperOnAppStart(reason: String) {
    val exchange = selectedExchangeId
    val provider = hetznerAiDecisionProvider
    val paper = try {
        withContext(Dispatchers.IO) { provider.fetchPaperStateFor(exchange) }.value.onlyFor(exchange)
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        _state.update { it.copy(serverStatusLabel = AuthFailureCodes.fromThrowable(t)) }
        throw t
    }
    // A switch made while the call ran keeps the other exchange's account out of the state.
    if (selectedExchangeId != exchange) return
    _state.update { ServerPrimaryCoordinator.applyServerPaperMirror(it, paper) }
    val matches = ServerPrimaryCoordinator.uiMatchesServerPaper(state.value, paper)
    log("SERVER_PAPER_RESTORE reason=$reason exchange=${exchange.name} cash=${paper.cash?.toLong() ?: 0} " +
        "positions=${state.value.serverPaperPositions.size} auto=${paper.paperAuto == true} ui=${if (matches) "MATCH" else "MISMATCH"}")
    runCatching {
        withContext(Dispatchers.IO) {
            provider.postDeviceVerify(
                DeviceVerifyRequest(
                    deviceSessionId = deviceSessionId,
                    appVersion = "1.9.33", // the version the service logs at start
                    timestamp = System.currentTimeMillis(),
                    event = reason,
                    decision = if (matches) "MATCH" else "MISMATCH",
                    serverStateTimestamp = paper.lastTickAt ?: paper.updatedAt,
                    expected = ServerPrimaryCoordinator.paperExpectedSnapshot(paper),
                    actual = ServerPrimaryCoordinator.paperActualUiSnapshot(state.value),
                )
            )
        }
    }.onFailure { log("DEVICE_VERIFY failed: ${AuthFailureCodes.fromThrowable(it)}", "WARN") }
}

/** Pulls the server's paper trades (newest 200) for the selected exchange; the sync fields say how it went. */
suspend fun TradingRepository.refreshServerPaperTrades(reason: String) {
    val exchange = selectedExchangeId
    val response = try {
        withContext(Dispatchers.IO) { hetznerAiDecisionProvider.fetchPaperTradesFor(exchange, 200) }.value
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        _state.update {
            it.copy(serverPaperTradesSyncStatus = "FAILED", serverPaperTradesSyncError = AuthFailureCodes.fromThrowable(t))
        }
        throw t
    }
    if (selectedExchangeId != exchange) return
    val trades = response.trades.orEmpty().filter { belongsTo(exchange, it.exchange, it.positionKey) }
    _state.update { ServerPrimaryCoordinator.withServerPaperTrades(it, trades) }
    log("PAPER_TRADES_REFRESH reason=$reason exchange=${exchange.name} count=${state.value.serverPaperTrades.size}")
}

/** Turns the server's paper auto-trading on or off; failures are shown and logged, never thrown. */
suspend fun TradingRepository.setServerPaperAuto(enabled: Boolean) {
    val exchange = selectedExchangeId
    try {
        val response = withContext(Dispatchers.IO) {
            hetznerAiDecisionProvider.setPaperAutoFor(exchange, enabled, "ANDROID")
        }.value
        if (selectedExchangeId != exchange) return
        val paper = response.paper
        _state.update { s ->
            if (paper != null) ServerPrimaryCoordinator.applyServerPaperMirror(s, paper.onlyFor(exchange))
            else s.copy(serverPaperAuto = enabled)
        }
        log("PAPER_AUTO ${if (enabled) "ON" else "OFF"} exchange=${exchange.name} accepted=${response.accepted == true}")
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        val code = AuthFailureCodes.fromThrowable(t)
        _state.update { it.copy(serverStatusLabel = code) }
        log("PAPER_AUTO ${if (enabled) "ON" else "OFF"} failed: $code ${t.message.orEmpty()}", "WARN")
    }
}

/**
 * One server-primary pass (scanOnce with the local full scan off). With a token and an ONLINE
 * server, the dashboard's paper account, trades, candidates and health are mirrored. Otherwise new
 * buys are blocked with the reason (link status, or the auth/network failure code) and only
 * [protectPositions] runs: the held positions keep their exits.
 */
internal suspend fun TradingRepository.scanOnceServerPrimary(protectPositions: suspend () -> Unit) {
    val startedAt = System.currentTimeMillis()
    scanSequence += 1
    val exchange = selectedExchangeId
    val settings = settings
    val provider = hetznerAiDecisionProvider
    val tokenReady = withContext(Dispatchers.IO) { SecureCredentialStore(context).hasTradingAiToken() }
    val blockReason: String? = if (!tokenReady) {
        "AUTH_TOKEN_MISSING"
    } else if (!ServerPrimaryCoordinator.shouldEnterServerPrimaryPath(settings, tokenReady)) {
        ServerBuyGate.blockNewBuy(settings, AiBrainLinkStatus.DISABLED, null).second.ifBlank { "SERVER_DISABLED" }
    } else {
        try {
            val timed = withContext(Dispatchers.IO) { provider.fetchDashboardFor(exchange, 15, refresh = false) }
            if (ServerPrimaryCoordinator.shouldUseServerPrimary(settings, provider.lastLinkStatus)) {
                // Marked here, not in the state update (which may run again): an id the server sends again is no new decision.
                if (selectedExchangeId == exchange) {
                    val decision = timed.value.candidates.orEmpty().map(ServerPrimaryCoordinator::toRemoteDecision)
                        .filter { it.decisionId?.let(provider::markDecisionUsed) == true }.maxByOrNull { it.signalCreatedAt ?: 0L }
                    _state.update { mirrorDashboard(it, timed, exchange, startedAt, decision) }
                }
                null
            } else {
                ServerBuyGate.blockNewBuy(settings, provider.lastLinkStatus, null).second
            }
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            // fetchDashboard leaves the link as it was on a failure.
            provider.lastLinkStatus = AiBrainLinkStatus.OFFLINE
            provider.lastError = t.message
            AuthFailureCodes.fromThrowable(t)
        }
    }
    if (blockReason == null) {
        lastSuccessfulScanAt = System.currentTimeMillis()
        scanSuccessCount += 1
        _state.update {
            it.copy(scanHeartbeat = it.scanHeartbeat.copy(lastSuccessfulScanAt = lastSuccessfulScanAt,
                scanCompletedAt = lastSuccessfulScanAt, scanSuccessCount = scanSuccessCount))
        }
        return
    }
    _state.update(ScanOncePositionSafetyOnlyBlocked(this, blockReason, startedAt))
    log("POSITION_SAFETY_ONLY NEW_BUY_BLOCKED:$blockReason link=${provider.lastLinkStatus.name}", "WARN")
    protectPositions()
    lastSuccessfulScanAt = System.currentTimeMillis()
    scanSuccessCount += 1
    _state.update(ScanOncePositionSafetyOnlyComplete(this))
}

private fun TradingRepository.mirrorDashboard(
    base: DashboardState,
    timed: HetznerAiBrainClient.Timed<RemoteDashboardSnapshot>,
    exchange: ExchangeId,
    startedAt: Long,
    decision: RemoteTradingDecision?,
): DashboardState {
    val snapshot = timed.value
    val health = snapshot.health
    val learning = snapshot.autonomousLearning
    val recent = snapshot.recentLearning
    var s = ScanOnceServerPrimaryStage(this, startedAt)(base)
    snapshot.paper?.let { s = ServerPrimaryCoordinator.applyServerPaperMirror(s, it.onlyFor(exchange)) }
    val trades = snapshot.recentTrades.orEmpty().filter { belongsTo(exchange, it.exchange, it.positionKey) }
    if (trades.isNotEmpty()) s = ServerPrimaryCoordinator.withServerPaperTrades(s, trades)
    val signals = snapshot.candidates.orEmpty().map { ServerPrimaryCoordinator.toSignal(it) }
    return s.copy(
        topSignals = signals,
        candidateCount = signals.size,
        buyReadyCount = signals.count { it.status == CandidateStatus.BUY_READY },
        lastAnalysisAt = timed.receivedAtMs,
        aiBrainStatus = hetznerAiDecisionProvider.lastLinkStatus.name,
        aiBrainLatencyMs = timed.networkLatencyMs,
        aiBrainLastDecisionAt = health?.lastDecisionAt ?: s.aiBrainLastDecisionAt,
        aiBrainModelVersion = health?.modelVersion ?: snapshot.modelVersion ?: s.aiBrainModelVersion,
        aiBrainBithumbWs = health?.bithumbWs?.connectionState ?: s.aiBrainBithumbWs,
        aiBrainMicroBufferReady = health?.microBufferReadyMarkets ?: snapshot.microBufferReadyMarkets ?: 0,
        bithumbBrainStatus = health?.bithumbStatus ?: s.bithumbBrainStatus,
        upbitBrainStatus = health?.upbitStatus ?: s.upbitBrainStatus,
        serverFastScanCount = snapshot.fastScanCount ?: 0,
        serverDeepScanCount = snapshot.deepScanCount ?: 0,
        serverDashboardAgeMs = snapshot.serverTimestamp?.let { timed.receivedAtMs - it } ?: -1L,
        aiBrainLocalFallback = "STANDBY",
        hetznerLearningStatus = learning?.learningStatus ?: snapshot.learningStatus ?: health?.learningStatus ?: s.hetznerLearningStatus,
        hetznerBrainState = learning?.brainState ?: s.hetznerBrainState,
        hetznerActiveModel = learning?.activeModel ?: s.hetznerActiveModel,
        hetznerActiveModelHash = learning?.activeModelHash ?: s.hetznerActiveModelHash,
        hetznerLastLearningAt = learning?.lastLearningAt ?: s.hetznerLastLearningAt,
        hetznerSamplesTotal = learning?.samplesTotal ?: s.hetznerSamplesTotal,
        hetznerSamplesSinceLearning = learning?.samplesSinceLastLearning ?: s.hetznerSamplesSinceLearning,
        hetznerChallengerVersion = learning?.challengerVersion ?: s.hetznerChallengerVersion,
        hetznerShadowStatus = learning?.shadowStatus ?: s.hetznerShadowStatus,
        hetznerLearningHealth = learning?.learningHealth ?: s.hetznerLearningHealth,
        hetznerRecentLearningProblem = recent?.problem ?: s.hetznerRecentLearningProblem,
        hetznerRecentLearningHypothesis = recent?.hypothesis ?: s.hetznerRecentLearningHypothesis,
        hetznerRecentLearningCandidate = recent?.candidate ?: s.hetznerRecentLearningCandidate,
        hetznerRecentLearningStatus = recent?.status ?: s.hetznerRecentLearningStatus,
        hetznerRecentLearningBadge = recent?.badge ?: recent?.dataBadge ?: s.hetznerRecentLearningBadge,
        hetznerLearningProofSource = learning?.learningProofSource ?: s.hetznerLearningProofSource,
        hetznerModelStatus = learning?.modelStatus ?: s.hetznerModelStatus,
        hetznerProductionEvidence = learning?.productionEvidence ?: recent?.productionEvidence ?: s.hetznerProductionEvidence,
        hetznerRealSampleCount = learning?.realSampleCount ?: s.hetznerRealSampleCount,
        hetznerRealShadowSampleCount = learning?.realShadowSampleCount ?: s.hetznerRealShadowSampleCount,
        hetznerRealCycleCount = learning?.realLearningCycleCount ?: s.hetznerRealCycleCount,
        hetznerIsLearning = learning?.isLearning?.toString() ?: s.hetznerIsLearning,
        hetznerIsImproving = learning?.isImproving ?: s.hetznerIsImproving,
        hetznerLayer2Status = learning?.layer?.let { "$it/${learning.layerStatus ?: "-"}" } ?: s.hetznerLayer2Status,
        hetznerOosStatus = learning?.oosStatus ?: s.hetznerOosStatus,
        hetznerPredictionChangeRate = learning?.predictionChangeRate?.let { "%.2f".format(it) } ?: s.hetznerPredictionChangeRate,
        lastRemoteDecisionId = decision?.decisionId ?: s.lastRemoteDecisionId,
        lastRemoteDecisionSummary = decision?.let {
            "${it.market ?: "-"} Decision ${it.decision ?: "-"} Strategy ${it.strategyScore?.toInt() ?: "-"} AI ${it.aiScore?.toInt() ?: "-"}"
        } ?: s.lastRemoteDecisionSummary,
        // Upbit's rows: its own dashboard when Upbit is selected, else the Upbit WebSocket block of the health.
        upbitMarketCount = (if (exchange == ExchangeId.UPBIT) snapshot.marketCount else null) ?: health?.upbitWs?.marketCount ?: s.upbitMarketCount,
        upbitMicroReady = (if (exchange == ExchangeId.UPBIT) health?.microBufferReadyMarkets ?: snapshot.microBufferReadyMarkets else null)
            ?: s.upbitMicroReady,
    )
}
