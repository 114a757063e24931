/*
 * Room row that stores one simulated exit result for a trade and strategy, keyed by a random UUID
 * string when no id is given.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "counterfactual_exit_snapshots")
data class CounterfactualExitSnapshotEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val tradeId: String,
    val strategyType: String,
    val simulatedPnlRate: Double,
    val simulatedExitReason: String,
    val simulatedHoldingMinutes: Long,
    val capturedAt: Long
)
