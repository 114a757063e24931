/*
 * Defines a Room table row that records a market's price some minutes after a sell.
 */
package com.example.bithumbtrader

import androidx.room.Entity

/**
 * The composite key allows one snapshot per sell trade per horizon.
 */
@Entity(tableName = "post_exit_snapshots", primaryKeys = ["sellTradeId", "horizonMinutes"])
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
