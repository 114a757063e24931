/*
 * A process-wide singleton that collects diagnostics on the execution data feed: WebSocket message
 * counts and silence, REST fallback outcomes, per-market streaks of non-GOOD data, a rolling
 * three-hour log of state strings, and the last input snapshot built for each market. Callers push
 * events through the record and build methods, then read classified results back through
 * webSocketHealth, rateStats, gapTracker and lastSnapshot. All state sits in concurrent maps, a
 * copy-on-write list and atomic counters shared by every caller. clearForTests empties every one
 * of these stores at once.
 */
package com.example.bithumbtrader

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * 데이터 파이프라인 유령 상태 차단 + WebSocket 좀비 탐지 + EXECUTION_DATA_INSUFFICIENT 연속 타이머.
 */
object ExecutionDataPipelineDiagnostics {

    /** 15초 이상 메시지 없음 = 경고 */
    const val DEGRADED_SILENCE_MS = 15_000L

    /** 60초 이상 메시지 없음 = 좀비 */
    const val ZOMBIE_SILENCE_MS = 60_000L

    /** EXECUTION_DATA_INSUFFICIENT 5분 이상 = BUG_CANDIDATE */
    const val BUG_CANDIDATE_DURATION_MS = 300_000L

    private val gapTrackers = ConcurrentHashMap<String, MarketExecutionGapTracker>()
    private val stateEvents = CopyOnWriteArrayList<Pair<Long, String>>()
    private val messageCount = AtomicLong(0L)

    fun recordWebSocketMessage() {
        messageCount.incrementAndGet()
    }

    fun webSocketHealth(
        connectionStatus: ConnectionStatus,
        lastMessageAt: Long,
        now: Long = System.currentTimeMillis(),
        messages: Long = messageCount.get(),
    ): WebSocketHealthSnapshot {
        // A lastMessageAt of zero or less means no message was ever seen, so silence is set huge
        // and passes every threshold. Otherwise the gap is clamped to zero when lastMessageAt is
        // later than now.
        val silence = if (lastMessageAt <= 0L) Long.MAX_VALUE / 4 else (now - lastMessageAt).coerceAtLeast(0L)
        // Divides the total message count by the silence gap in minutes, not by elapsed uptime.
        // For example, 120 messages after 30000 ms of silence gives 0.5 minutes and 240 per
        // minute. A never-seen stream gives a rate near zero.
        val messagesPerMinute = if (silence <= 0L) 0.0 else (silence.coerceAtLeast(1L) / 60_000.0).let { messages / it }
        // The order of the branches matters. DISCONNECTED or ERROR wins first. ZOMBIE needs a real
        // last message, so a CONNECTED stream with no message yet is only DEGRADED. For example,
        // CONNECTED with 20 s of silence is DEGRADED and with 70 s is ZOMBIE. Any other connection
        // status falls through to DEGRADED.
        val health = when {
            connectionStatus == ConnectionStatus.DISCONNECTED || connectionStatus == ConnectionStatus.ERROR -> WebSocketHealth.DISCONNECTED
            connectionStatus == ConnectionStatus.CONNECTED && lastMessageAt > 0L && silence >= ZOMBIE_SILENCE_MS -> WebSocketHealth.WEBSOCKET_ZOMBIE
            connectionStatus == ConnectionStatus.CONNECTED && (lastMessageAt <= 0L || silence >= DEGRADED_SILENCE_MS) -> WebSocketHealth.DEGRADED
            connectionStatus == ConnectionStatus.CONNECTED -> WebSocketHealth.NORMAL
            else -> WebSocketHealth.DEGRADED
        }
        return WebSocketHealthSnapshot(health, connectionStatus.name, lastMessageAt, messages, messagesPerMinute, silence)
    }

    private val restFallbackTriggered = AtomicLong(0L)
    private val restFallbackSuccess = AtomicLong(0L)
    private val restFallbackFailed = AtomicLong(0L)

    /**
     * An untriggered call returns no events and touches no counter. A null success counts the
     * trigger itself, while true or false count only the outcome, so a success does not also bump
     * the triggered counter.
     */
    fun recordRestFallback(triggered: Boolean, success: Boolean?, latencyMs: Long): List<String> {
        if (!triggered) return emptyList()
        val events = mutableListOf<String>()
        when (success) {
            null -> { restFallbackTriggered.incrementAndGet(); events += "REST_FALLBACK_TRIGGERED" }
            true -> { restFallbackSuccess.incrementAndGet(); events += "REST_FALLBACK_SUCCESS REST_FALLBACK_LATENCY_MS=$latencyMs" }
            false -> { restFallbackFailed.incrementAndGet(); events += "REST_FALLBACK_FAILED REST_FALLBACK_LATENCY_MS=$latencyMs" }
        }
        return events
    }

    /**
     * Returned in the order triggered, success, failed.
     */
    fun restFallbackCounters(): Triple<Long, Long, Long> =
        Triple(restFallbackTriggered.get(), restFallbackSuccess.get(), restFallbackFailed.get())

    /**
     * A GOOD status ends the market's streak and returns null. Any other status continues the
     * streak: firstSeenAt is kept and the count grows, even when the status switches between
     * non-GOOD values. For example, non-GOOD at t=0 gives count 1 and duration 0. Non-GOOD again
     * at t=300000 gives count 2, duration 300000 and bugCandidate true.
     */
    fun recordGap(
        market: String,
        status: ExecutionDataStatus,
        gaps: List<String>,
        now: Long = System.currentTimeMillis(),
    ): MarketExecutionGapTracker? {
        if (status == ExecutionDataStatus.GOOD) {
            gapTrackers.remove(market)
            return null
        }
        val prev = gapTrackers[market]
        val first = prev?.firstSeenAt ?: now
        val count = (prev?.consecutiveCount ?: 0) + 1
        val duration = now - first
        val tracker = MarketExecutionGapTracker(
            market = market,
            firstSeenAt = first,
            lastSeenAt = now,
            consecutiveCount = count,
            durationMs = duration,
            lastStatus = status,
            lastGaps = gaps,
            bugCandidate = duration >= BUG_CANDIDATE_DURATION_MS,
        )
        gapTrackers[market] = tracker
        return tracker
    }

    fun gapTracker(market: String): MarketExecutionGapTracker? = gapTrackers[market]

    /**
     * Appends the event, then drops entries older than 180 minutes relative to this call's now.
     * Pruning happens only here, never in rateStats.
     */
    fun recordState(state: String, now: Long = System.currentTimeMillis()) {
        stateEvents += (now to state)
        val cutoff = now - (180 * 60_000L)
        stateEvents.removeAll { it.first < cutoff }
    }

    fun rateStats(windowMs: Long, now: Long = System.currentTimeMillis(), label: String): ExecutionStateRateStats {
        // The window is inclusive. Rows stamped later than now give a negative age and are kept as
        // well.
        val rows = stateEvents.filter { (now - it.first) <= windowMs }
        if (rows.isEmpty()) return ExecutionStateRateStats.noRuntime(label)
        val counts = rows.groupingBy { it.second }.eachCount()
        // The contains check already matches both exact names, so any state string holding
        // DATA_INSUFFICIENT counts. For example, 3 such rows out of 6 give a rate of 0.5, which is
        // flagged degraded.
        val insufficient = counts.filterKeys {
            it == "DATA_INSUFFICIENT" || it == "EXECUTION_DATA_INSUFFICIENT" ||
                it.contains("DATA_INSUFFICIENT")
        }.values.sum()
        val rate = insufficient.toDouble() / rows.size
        return ExecutionStateRateStats(
            windowLabel = label,
            total = rows.size,
            counts = counts,
            executionDataInsufficientRate = rate,
            pipelineDegraded = rate >= 0.5,
            note = if (rate >= 0.5) "EXECUTION_DATA_PIPELINE_DEGRADED" else "OK",
        )
    }

    /**
     * The windows are nested and inclusive, so c10 ≤ c30 ≤ c1m. Samples stamped after now count in
     * all three.
     */
    fun countMicroWindows(samples: List<MicroMarketSample>, now: Long = System.currentTimeMillis()): Triple<Int, Int, Int> {
        val c10 = samples.count { now - it.time <= 10_000L }
        val c30 = samples.count { now - it.time <= 30_000L }
        val c1m = samples.count { now - it.time <= 60_000L }
        return Triple(c10, c30, c1m)
    }

    fun buildInputSnapshot(
        market: String,
        now: Long,
        tickerPrice: Double?,
        tickerAgeMs: Long?,
        orderbookAgeMs: Long?,
        bidDepth: Double?,
        askDepth: Double?,
        imbalance: Double?,
        buyPressure: Double?,
        spread: Double?,
        samples: List<MicroMarketSample>,
        tradeIntensity: Double?,
        volumeAcceleration: Double?,
        flow: MicroFlowMetrics,
        atr: Double?,
        momentum: Double?,
        momentumSlope: Double?,
        strategyScore: Double?,
        aiScore: Double?,
        entryTimingScore: Double?,
        chaseScore: Double?,
        shortEdge: Double?,
    ): ScalpingInputSnapshot {
        // The same now is used for the sample windows and the snapshot timestamp.
        val (c10, c30, c1m) = countMicroWindows(samples, now)
        val snap = ScalpingInputSnapshot(
            market = market,
            timestamp = now,
            tickerPrice = tickerPrice,
            tickerAgeMs = tickerAgeMs,
            orderbookAgeMs = orderbookAgeMs,
            bidDepth = bidDepth,
            askDepth = askDepth,
            imbalance = imbalance,
            buyPressure = buyPressure,
            spread = spread,
            microSampleCount10s = c10,
            microSampleCount30s = c30,
            microSampleCount1m = c1m,
            tradeIntensity = tradeIntensity,
            volumeAcceleration = volumeAcceleration,
            return10s = if (samples.isNotEmpty()) flow.return10s else null,
            return30s = if (samples.isNotEmpty()) flow.return30s else null,
            return1m = if (samples.isNotEmpty()) flow.return1m else null,
            return3m = if (samples.isNotEmpty()) flow.return3m else null,
            return5m = if (samples.isNotEmpty()) flow.return5m else null,
            atr = atr,
            momentum = momentum,
            momentumSlope = momentumSlope,
            strategyScore = strategyScore,
            aiScore = aiScore,
            entryTimingScore = entryTimingScore,
            chaseScore = chaseScore,
            shortEdge = shortEdge,
        )
        // Overwrites the previous snapshot for this market, so lastSnapshot reflects only the most
        // recent build.
        lastSnapshots[market] = snap
        return snap
    }

    private val lastSnapshots = ConcurrentHashMap<String, ScalpingInputSnapshot>()

    fun lastSnapshot(market: String): ScalpingInputSnapshot? = lastSnapshots[market]

    /**
     * Resets every map, list and counter, including the REST fallback counters.
     */
    fun clearForTests() {
        gapTrackers.clear()
        stateEvents.clear()
        lastSnapshots.clear()
        messageCount.set(0L)
        restFallbackTriggered.set(0L)
        restFallbackSuccess.set(0L)
        restFallbackFailed.set(0L)
    }

    /**
     * MISSING takes precedence over STALE. An age exactly equal to maxAge still counts as
     * AVAILABLE.
     */
    private fun ageStatus(present: Boolean, age: Long, maxAge: Long): String = when {
        !present -> "MISSING"
        age > maxAge -> "STALE"
        else -> "AVAILABLE"
    }

    /**
     * Maps each input field name to AVAILABLE, MISSING, STALE or INSUFFICIENT, using the engine's
     * freshness and micro-sample limits.
     */
    fun fieldStatuses(
        tickerPresent: Boolean,
        tickerAgeMs: Long,
        orderbookPresent: Boolean,
        orderbookAgeMs: Long,
        bidDepth: Double,
        askDepth: Double,
        microCount: Int,
        tradeIntensity: Double,
    ): Map<String, String> = mapOf(
        "ticker" to if (tickerPresent) "AVAILABLE" else "MISSING",
        "tickerFreshness" to ageStatus(tickerPresent, tickerAgeMs, ScalpingExecutionEngine.MAX_TICKER_AGE_MS),
        "orderbook" to if (orderbookPresent) "AVAILABLE" else "MISSING",
        "orderbookFreshness" to ageStatus(orderbookPresent, orderbookAgeMs, ScalpingExecutionEngine.MAX_ORDERBOOK_AGE_MS),
        "orderbookDepth" to when {
            !orderbookPresent -> "MISSING"
            // Depth counts as usable only when both sides are positive; one empty side marks the
            // whole book INSUFFICIENT.
            bidDepth <= 0.0 || askDepth <= 0.0 -> "INSUFFICIENT"
            else -> "AVAILABLE"
        },
        "bidDepth" to if (bidDepth > 0.0) "AVAILABLE" else "MISSING",
        "askDepth" to if (askDepth > 0.0) "AVAILABLE" else "MISSING",
        "microSampleCount" to when {
            microCount <= 0 -> "MISSING"
            // Between one sample and the entry minimum, the status is INSUFFICIENT rather than
            // MISSING.
            microCount < ScalpingExecutionEngine.MIN_MICRO_SAMPLES_ENTER -> "INSUFFICIENT"
            else -> "AVAILABLE"
        },
        "tradeIntensity" to when {
            // The negated comparison also catches NaN. A zero or NaN intensity reads INSUFFICIENT
            // while samples are below the entry minimum, and MISSING once enough samples exist.
            !(tradeIntensity > 0.0) -> if (microCount < ScalpingExecutionEngine.MIN_MICRO_SAMPLES_ENTER) "INSUFFICIENT" else "MISSING"
            else -> "AVAILABLE"
        },
    )
}
