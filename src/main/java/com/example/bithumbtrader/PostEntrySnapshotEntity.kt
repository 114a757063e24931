/*
 * Stores one Room row per trade and horizon with price change, excursions and market context at
 * capture time; the composite primary key lets a trade hold at most one row per horizon.
 */
package com.example.bithumbtrader

import androidx.room.Entity

@Entity(tableName = "post_entry_snapshots", primaryKeys = ["buyTradeId", "horizonMinutes"])
data class PostEntrySnapshotEntity(
    val buyTradeId: String,
    val market: String,
    val capturedAt: Long,
    val horizonMinutes: Int,
    val entryPrice: Double,
    val currentPrice: Double,
    val changePercent: Double,
    val mfePercent: Double,
    val maePercent: Double,
    val strategyScore: Double,
    val marketHealth: Double,
    val volumeChangePercent: Double,
    val marketRegime: String,
    val strategyVersion: Long,
)
