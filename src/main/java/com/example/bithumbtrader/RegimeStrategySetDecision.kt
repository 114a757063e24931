/*
 * Carries one regime's strategy-set outcome: the chosen set, whether it was applied or only
 * recommended, and the trading thresholds that result.
 */
package com.example.bithumbtrader

/**
 * As built by buildDecision, the numeric fields hold the base values whenever applied is false.
 */
data class RegimeStrategySetDecision(
    val regime: MarketRegime,
    val setId: String,
    val displayName: String,
    val applied: Boolean,
    val recommendOnly: Boolean,
    val noNewEntries: Boolean,
    val reason: String,
    val scoreThreshold: Double,
    val aiMinScore: Double,
    val stopLossPercent: Double,
    val takeProfitPercent: Double,
    val trailingStopPercent: Double,
    val maxPositions: Int,
    val maxOrderPercent: Double,
    val chaseRejectScore: Double,
    val minimumEntryTimingScore: Double,
    val scoreThresholdDelta: Double = 0.0,
    val orderSizeMultiplier: Double = 1.0,
)
