/*
 * Keeps one OkHttp WebSocket subscribed to ticker updates for a set of KRW markets. It stores the
 * newest parsed ticker per market and a short rolling history of trade samples, and reconnects
 * with backoff after closes or failures. subscribe and stop change the wanted markets under a
 * shared lock. connectLocked opens a socket whose listener is tagged with a generation number, and
 * callbacks from older generations are ignored. The listener subscribes once the socket opens,
 * feeds messages through handleMessage, and hands closes and failures to scheduleReconnect.
 */
package com.example.bithumbtrader

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class BithumbTickerWebSocket(
    private val client: OkHttpClient,
    private val url: String = Endpoints.resolve("wss://ws-api.bithumb.com/websocket/v1"),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : BithumbTickerStream {
    private val latestTickers = ConcurrentHashMap<String, TickerModel>()
    /**
     * Each deque is guarded by synchronizing on the deque itself, both when writing and when
     * reading.
     */
    private val microHistory = ConcurrentHashMap<String, ArrayDeque<MicroMarketSample>>()
    private val _status = MutableStateFlow(ConnectionStatus.DISCONNECTED)
    override val status: StateFlow<ConnectionStatus> = _status
    /**
     * Wall-clock milliseconds of the last accepted message; it stays 0 until the first one
     * arrives.
     */
    @Volatile
    override var lastMessageAt: Long = 0L
        private set

    /**
     * webSocket, reconnectJob, reconnectAttempt and generation are changed inside
     * synchronized(lock).
     */
    private var webSocket: WebSocket? = null
    private var reconnectJob: Job? = null
    private var reconnectAttempt: Int = 0
    /**
     * Bumped on every connect and on stop, so listeners created before the bump see a mismatch and
     * drop their callbacks.
     */
    private var generation: Int = 0
    @Volatile private var desiredMarkets: Set<String> = emptySet()
    private val lock = Any()

    override fun subscribe(markets: Collection<String>) {
        // Non-KRW codes are dropped, and sorting gives a set that compares equal regardless of
        // input order. An empty result returns without stopping the current feed.
        val normalized = markets.filter { it.startsWith("KRW-") }.toSortedSet()
        if (normalized.isEmpty()) return
        synchronized(lock) {
            // Skips reconnecting when the same markets are already connected or a reconnect is
            // pending. Otherwise the socket is rebuilt, because markets are only sent in onOpen.
            if (normalized == desiredMarkets && webSocket != null) return
            if (normalized == desiredMarkets && reconnectJob?.isActive == true) return
            desiredMarkets = normalized
            connectLocked()
        }
    }

    override fun latest(markets: Collection<String>, maxAgeMillis: Long): Map<String, TickerModel> {
        val now = System.currentTimeMillis()
        // Future timestamps count as age 0 because of coerceAtMost. For example, with maxAgeMillis
        // 5000, a ticker stamped 3000 ms ago is returned and one stamped 6000 ms ago is left out.
        return markets.mapNotNull { market ->
            latestTickers[market]
                ?.takeIf { now - it.timestamp.coerceAtMost(now) <= maxAgeMillis }
                ?.let { market to it }
        }.toMap()
    }

    override fun recentMicroSamples(
        markets: Collection<String>,
        maxAgeMillis: Long
    ): Map<String, List<MicroMarketSample>> {
        val cutoff = System.currentTimeMillis() - maxAgeMillis
        // Every requested market gets a key, and the list is empty when no history exists. Samples
        // with a non-positive price are excluded.
        return markets.associateWith { market ->
            microHistory[market]
                ?.let { samples ->
                    synchronized(samples) {
                        samples.filter { it.time >= cutoff && it.price > 0.0 }
                    }
                }
                .orEmpty()
        }
    }

    override fun stop() {
        synchronized(lock) {
            // Bumping generation makes the onClosed triggered by this close a no-op, so no
            // reconnect is scheduled.
            generation += 1
            desiredMarkets = emptySet()
            reconnectJob?.cancel()
            reconnectJob = null
            webSocket?.close(NORMAL_CLOSE, "app stop")
            webSocket = null
            _status.value = ConnectionStatus.DISCONNECTED
        }
    }

    /**
     * Must run while holding lock. The old socket is cancelled, not closed, and its callbacks are
     * already stale.
     */
    private fun connectLocked() {
        generation += 1
        val currentGeneration = generation
        reconnectJob?.cancel()
        reconnectJob = null
        webSocket?.cancel()
        webSocket = null
        _status.value = ConnectionStatus.CONNECTING
        val request = Request.Builder().url(url).build()
        webSocket = client.newWebSocket(request, listener(currentGeneration))
    }

    private fun listener(listenerGeneration: Int): WebSocketListener {
        return object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(lock) {
                    // A socket that opens after a newer connect or after stop is closed instead of
                    // adopted.
                    if (listenerGeneration != generation) {
                        webSocket.close(NORMAL_CLOSE, "stale connection")
                        return
                    }
                    this@BithumbTickerWebSocket.webSocket = webSocket
                    reconnectAttempt = 0
                    _status.value = ConnectionStatus.CONNECTED
                    // Subscribes with the market set current at open time, not at connect time.
                    webSocket.send(subscriptionMessage(desiredMarkets))
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                handleMessage(listenerGeneration, text)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                handleMessage(listenerGeneration, bytes.utf8())
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                scheduleReconnect(listenerGeneration)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                synchronized(lock) {
                    if (listenerGeneration == generation) _status.value = ConnectionStatus.ERROR
                }
                scheduleReconnect(listenerGeneration)
            }
        }
    }

    private fun handleMessage(listenerGeneration: Int, text: String) {
        // Messages from superseded sockets, and unparseable messages, leave both maps untouched.
        if (listenerGeneration != generation) return
        val parsed = BithumbWebSocketTickerParser.parse(text) ?: return
        latestTickers[parsed.market] = parsed
        val deque = microHistory.computeIfAbsent(parsed.market) { ArrayDeque() }
        synchronized(deque) {
            // Samples are stamped with the local clock, not the ticker's own timestamp.
            deque.addLast(
                MicroMarketSample(
                    System.currentTimeMillis(),
                    parsed.tradePrice,
                    parsed.tradeVolume
                )
            )
            // Keep at most 600 samples from the last 10 minutes
            val cutoff = System.currentTimeMillis() - 10 * 60 * 1_000L
            // The loop always stops before the deque empties, because the sample just added is
            // newer than cutoff.
            while (deque.size > 600 || (deque.firstOrNull()?.time ?: 0L) < cutoff) {
                deque.removeFirst()
            }
        }
        lastMessageAt = System.currentTimeMillis()
        ExecutionDataPipelineDiagnostics.recordWebSocketMessage()
    }

    private fun scheduleReconnect(listenerGeneration: Int) {
        synchronized(lock) {
            // Returns after stop (empty desiredMarkets) or for stale sockets, and keeps at most
            // one pending reconnect.
            if (listenerGeneration != generation || desiredMarkets.isEmpty()) return
            if (reconnectJob?.isActive == true) return
            webSocket = null
            // Exponential backoff capped at 60 seconds
            val delayMs = min(60_000L, 1_000L shl reconnectAttempt.coerceAtMost(6))
            reconnectAttempt += 1
            reconnectJob = scope.launch {
                delay(delayMs)
                synchronized(lock) {
                    // Rechecked after the delay, since stop or subscribe may have run meanwhile.
                    if (listenerGeneration != generation || desiredMarkets.isEmpty()) return@launch
                    connectLocked()
                }
            }
        }
    }

    private fun subscriptionMessage(markets: Set<String>): String {
        // Double quotes are stripped before embedding. For example, {KRW-BTC, KRW-ETH} becomes
        // "KRW-BTC","KRW-ETH".
        val codes = markets.joinToString(",") { "\"${it.replace("\"", "")}\"" }
        // A fresh random ticket is used per message, and is_only_realtime requests live updates
        // only.
        return """[{"ticket":"${UUID.randomUUID()}"},{"type":"ticker","codes":[$codes],"is_only_realtime":true},{"format":"DEFAULT"}]"""
    }

    private companion object {
        const val NORMAL_CLOSE = 1000
    }
}
