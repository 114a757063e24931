/*
 * Room table row that records one regime strategy-set snapshot: the regime, the chosen set id,
 * whether it was applied or only recommended, the risk limits in force, a reason and a creation
 * time.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows are keyed by the string id alone, so two snapshots with the same id cannot both be stored.
 */
@Entity(tableName = "regime_strategy_set_snapshots")
data class RegimeStrategySetSnapshotEntity(
    @PrimaryKey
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
