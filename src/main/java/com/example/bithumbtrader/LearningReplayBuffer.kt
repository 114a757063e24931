/*
 * Picks a bounded, time-ordered replay subset of training samples, favouring hard examples and
 * sharing remaining slots evenly across market regimes.
 */
package com.example.bithumbtrader

import kotlin.math.max

object LearningReplayBuffer {
    fun select(samples: List<AiTrainingSampleEntity>, maxSize: Int): List<AiTrainingSampleEntity> {
        // Keep only lookahead-safe samples with exactly 8 comma-separated features
        val safe = samples.filter { it.lookaheadSafe && it.featuresJson.split(",").size == 8 }
        if (safe.size <= maxSize) return safe.sortedBy { it.time }
        // Hard examples get at most a quarter of the cap, e.g. 25 of 100.
        val hard = safe.filter { it.hardExample }.takeLast(maxSize / 4)
        val byRegime = safe.groupBy { it.marketRegime }
        // Each regime keeps its newest share, at least one: 75 slots over 3 regimes gives 25.
        val balanced = byRegime.values.flatMap { group ->
            group.sortedBy { it.time }.takeLast(max(1, (maxSize - hard.size).coerceAtLeast(0) / byRegime.size))
        }
        // Drops ids picked twice, then keeps the newest maxSize.
        return (hard + balanced).distinctBy { it.id }.sortedBy { it.time }.takeLast(maxSize)
    }
}
