package com.example.bithumbtrader

/**
 * Flat record of one regime set decision and its risk limits, keyed by id.
 */
data class RegimeStrategySetSnapshotEntity(
    val id: String,
    val regime: String,
    val setId: String,
    val applied: Boolean,
    val recommendOnly: Boolean,
    val noNewEntries: Boolean,
    val scoreThreshold: Double,
    val stopLossPercent: Double,
    val takeProfitPercent: Double,
    val trailingStopPercent: Double,
    val maxPositions: Int,
    val maxOrderPercent: Double,
    val reason: String,
    val createdAt: Long
)
