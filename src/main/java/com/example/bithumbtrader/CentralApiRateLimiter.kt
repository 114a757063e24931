/*
 * Keeps calls to each endpoint at least minimumIntervalMs apart and tracks call counts and total
 * time spent waiting. The delay runs while the single mutex is held, so a caller on any endpoint
 * queues behind one that is waiting.
 */
package com.example.bithumbtrader

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.ranges.coerceAtLeast

class CentralApiRateLimiter(
    private val minimumIntervalMs: Long = 120L
) {
    private val mutex = Mutex()
    private val lastRequestAt = mutableMapOf<String, Long>()
    private val callCounts = ConcurrentHashMap<String, Int>()
    private var totalWaitMs = 0L

    suspend fun acquire(endpoint: String) {
        mutex.withLock {
            val now = System.currentTimeMillis()
            val previous = lastRequestAt[endpoint] ?: 0L
            // For example, with 120 ms and a previous call 50 ms ago, the wait is 70 ms. An
            // endpoint's first call has a previous time of 0, so it does not wait.
            val wait = (minimumIntervalMs - (now - previous)).coerceAtLeast(0L)

            if (wait > 0) {
                totalWaitMs += wait
                delay(wait)
            }

            lastRequestAt[endpoint] = System.currentTimeMillis()
            callCounts[endpoint] = (callCounts[endpoint] ?: 0) + 1
        }
    }

    fun totalCalls(): Int = callCounts.values.sum()
    fun totalWaitMs(): Long = totalWaitMs
}
