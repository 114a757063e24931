/*
 * Keeps per-market reentry state in memory and hands out one Mutex per market so callers can
 * serialize work on that market. recordExit replaces a market's state with
 * ReentryGuardPolicy.onExit's result, updateScore can later mark the score reset, and restore and
 * snapshot move states in and out.
 */
package com.example.bithumbtrader

import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlinx.coroutines.sync.Mutex

class MarketReentryCoordinator {
    private val marketLocks = ConcurrentHashMap<String, Mutex>()
    private val states = ConcurrentHashMap<String, MarketReentryState>()

    fun lockFor(market: String): Mutex = marketLocks.computeIfAbsent(market) { Mutex() }

    fun get(market: String): MarketReentryState? = states[market]

    fun updateScore(market: String, currentScore: Double) {
        // Markets with no recorded exit are ignored.
        val current = states[market] ?: return
        if (current.signalResetRequired && !current.scoreResetObserved) {
            // Example: exitScore 70 gives a threshold of max(30, 58) = 58, while exitScore 35
            // floors at 30.
            val dropped = currentScore <= max(30.0, current.exitScore - 12.0)
            if (dropped) states[market] = current.copy(scoreResetObserved = true)
        }
    }

    fun recordExit(
        market: String, exitReason: String, pnlRate: Double, exitScore: Double,
        stopLossCooldownMs: Long, trailingCooldownMs: Long,
        now: Long = System.currentTimeMillis()
    ): MarketReentryState {
        val next = ReentryGuardPolicy.onExit(
            states[market], market, exitReason, pnlRate, exitScore,
            stopLossCooldownMs, trailingCooldownMs, now
        )
        states[market] = next
        return next
    }

    fun restore(all: List<MarketReentryState>) {
        // Incoming entries overwrite states for the same market, and other markets stay.
        all.forEach { states[it.market] = it }
    }

    fun snapshot(): List<MarketReentryState> = states.values.toList()
    fun clear() = states.clear()
}
