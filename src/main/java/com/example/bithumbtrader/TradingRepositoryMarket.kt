package com.example.bithumbtrader

import kotlinx.coroutines.flow.update

/** Closes the ticker WebSocket and the Bybit liquidation stream (service stop and destroy). */
fun TradingRepository.stopMarketStream() {
    tickerStream.stop()
    derivativesProvider?.stop()
    _state.update { it.copy(engineStatus = EngineStatus.STOPPED, websocketStatus = tickerStream.status.value) }
}

/**
 * Tickers of [markets]: the WebSocket's, when younger than `staleTickerMillis`, and the rest from
 * REST (`marketData`, cached 2 s). The connection fields of the dashboard follow the result; a
 * failed REST call sets apiStatus ERROR and is thrown on.
 */
internal suspend fun TradingRepository.tickers(markets: List<String>): Map<String, TickerModel> {
    tickerStream.subscribe(markets)
    val live = tickerStream.latest(markets, settings.staleTickerMillis)
    val missing = markets.filterNot { it in live }
    val rest = if (missing.isEmpty()) Result.success(emptyList()) else {
        val started = System.currentTimeMillis()
        ExecutionDataPipelineDiagnostics.recordRestFallback(true, null, 0L)
        runCatching { marketData.ticker(missing) }.also {
            ExecutionDataPipelineDiagnostics.recordRestFallback(true, it.isSuccess, System.currentTimeMillis() - started)
        }
    }
    _state.update {
        it.copy(
            websocketStatus = tickerStream.status.value,
            lastWebSocketAt = tickerStream.lastMessageAt,
            apiStatus = if (rest.isSuccess) ConnectionStatus.CONNECTED else ConnectionStatus.ERROR,
            lastTickerAt = if (rest.isSuccess) System.currentTimeMillis() else it.lastTickerAt
        )
    }
    return live + rest.getOrThrow().associateBy { it.market }
}

/**
 * Bybit snapshots of [markets] into `derivativesSnapshots` (connected ones also into the
 * derivatives_snapshots table), and the liquidation stream subscribed to the same set.
 */
internal suspend fun TradingRepository.refreshDerivatives(markets: Collection<String>) {
    val provider = derivativesProvider ?: return
    provider.subscribeLiquidations(markets)
    markets.forEach { market ->
        val snapshot = provider.snapshot(market)
        derivativesSnapshots[market] = snapshot
        if (snapshot.providerStatus == DerivativesProviderStatus.CONNECTED && snapshot.symbol != null) {
            dao.upsertDerivativesSnapshot(snapshot.toEntity())
        }
    }
}
