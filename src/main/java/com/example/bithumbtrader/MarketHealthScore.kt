/*
 * Immutable health snapshot; defaults mean score 100, HEALTHY level, no reasons.
 */
package com.example.bithumbtrader

data class MarketHealthScore(
    val score: Double = 100.0,
    val level: MarketHealthLevel = MarketHealthLevel.HEALTHY,
    val reasons: List<String> = emptyList(),
    val computedAt: Long = 0L
)
