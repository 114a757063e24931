package com.example.bithumbtrader

/**
 * One price reading for a sold trade at horizonMinutes; it carries the same sellTradeId as
 * PostExitTrackerEntity.
 */
data class PostExitSnapshotEntity(
    val sellTradeId: String,
    val market: String,
    val capturedAt: Long,
    val horizonMinutes: Int,
    val exitPrice: Double,
    val currentPrice: Double,
    val changeFromExitPercent: Double,
    val priceFromEntryPercent: Double
)
