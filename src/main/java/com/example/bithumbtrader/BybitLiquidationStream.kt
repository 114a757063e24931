/*
 * Keeps a rolling record of Bybit liquidation events per symbol over one WebSocket connection.
 * subscribe opens or replaces the connection. Each connection's listener stamps incoming events
 * with their arrival time into a per-symbol deque, and recent prunes and reads that deque. A
 * generation counter is bumped under lock by every connect and by stop. Callbacks from a replaced
 * or stopped socket see that the counter has moved on and do nothing. A close or failure of the
 * live socket schedules one reconnect five seconds later.
 */
package com.example.bithumbtrader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Bybit's public linear stream of liquidations (`allLiquidation.{symbol}` topics). Events are kept
 * per symbol for [windowMs] after they arrive; BybitDerivativesDataProvider sums them per side.
 */
class BybitLiquidationStream(
    private val client: OkHttpClient,
    private val url: String = Endpoints.resolve("wss://stream.bybit.com/v5/public/linear"),
    private val windowMs: Long = 5 * 60 * 1_000L,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) {
    private val adapter: JsonAdapter<BybitLiquidationMessage> = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
        .adapter(BybitLiquidationMessage::class.java)
    /**
     * Per symbol, (arrival ms, event) pairs in arrival order, so the oldest sit at the front. Each
     * deque is guarded by its own monitor, not by lock.
     */
    private val events = ConcurrentHashMap<String, ArrayDeque<Pair<Long, BybitLiquidationEvent>>>()
    private val lock = Any()
    private var webSocket: WebSocket? = null
    private var reconnectJob: Job? = null
    private var pingJob: Job? = null
    private var generation = 0
    @Volatile private var symbols: List<String> = emptyList()

    fun subscribe(symbols: List<String>) {
        // Sorting makes the same symbols in another order count as unchanged, so they don't force
        // a reconnect.
        val wanted = symbols.sorted()
        synchronized(lock) {
            // An empty list leaves the current subscription running, and only stop clears it.
            // While a reconnect is pending, webSocket is null, so even the same list connects at
            // once and the pending job then finds its generation stale.
            if (wanted.isEmpty() || (wanted == this.symbols && webSocket != null)) return
            this.symbols = wanted
            connectLocked()
        }
    }

    fun recent(symbol: String): List<BybitLiquidationEvent> {
        val deque = events[symbol] ?: return emptyList()
        val cutoff = System.currentTimeMillis() - windowMs
        return synchronized(deque) {
            // Old entries are dropped only here, on read. With the default five minutes, an event
            // that arrived 300,001 ms ago is removed and one from 299,999 ms ago is kept. An empty
            // deque yields Long.MAX_VALUE and ends the loop.
            while ((deque.firstOrNull()?.first ?: Long.MAX_VALUE) < cutoff) deque.removeFirst()
            deque.map { it.second }
        }
    }

    fun stop() {
        synchronized(lock) {
            generation += 1
            symbols = emptyList()
            reconnectJob?.cancel()
            pingJob?.cancel()
            webSocket?.close(1000, "app stop")
            webSocket = null
        }
    }

    private fun connectLocked() {
        generation += 1
        val current = generation
        reconnectJob?.cancel()
        pingJob?.cancel()
        // cancel drops the old socket at once, and its late callbacks carry an older generation,
        // so they are ignored.
        webSocket?.cancel()
        webSocket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(lock) {
                    if (current != generation) { webSocket.close(1000, "stale connection"); return }
                    // Symbols BTCUSDT and ETHUSDT give args
                    // "allLiquidation.BTCUSDT","allLiquidation.ETHUSDT".
                    val args = symbols.joinToString(",") { "\"allLiquidation.$it\"" }
                    webSocket.send("""{"op":"subscribe","args":[$args]}""")
                    // Bybit drops a public connection that sends nothing for a while.
                    pingJob = scope.launch {
                        while (true) {
                            delay(20_000L)
                            webSocket.send("""{"op":"ping"}""")
                        }
                    }
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                if (current != generation) return
                val message = runCatching { adapter.fromJson(text) }.getOrNull() ?: return
                val symbol = message.topic?.removePrefix("allLiquidation.") ?: return
                val now = System.currentTimeMillis()
                val deque = events.computeIfAbsent(symbol) { ArrayDeque() }
                // Every item of one message gets the same arrival time, and a null data list adds
                // nothing.
                synchronized(deque) { message.data.orEmpty().forEach { deque.addLast(now to it) } }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = reconnect(current)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = reconnect(current)
        })
    }

    private fun reconnect(from: Int) {
        synchronized(lock) {
            // onClosed and onFailure may both arrive for one socket; the active-job check keeps
            // that to a single scheduled reconnect.
            if (from != generation || symbols.isEmpty() || reconnectJob?.isActive == true) return
            pingJob?.cancel()
            webSocket = null
            reconnectJob = scope.launch {
                delay(5_000L)
                // Re-checked after the delay, because a subscribe or stop during the wait moves
                // the generation on.
                synchronized(lock) { if (from == generation && symbols.isNotEmpty()) connectLocked() }
            }
        }
    }
}
