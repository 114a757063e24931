/*
 * Async source of decision bundles; nowMs defaults to current wall-clock time.
 */
package com.example.bithumbtrader

interface AiDecisionProvider {
    suspend fun decide(
        market: String,
        features: List<Double>,
        nowMs: Long = System.currentTimeMillis(),
    ): AiDecisionBundle
}
