package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Execution quality snapshot for a single order/decision.
 */
@Entity(tableName = "execution_quality_snapshots")
data class ExecutionQualitySnapshotEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val time: Long,
    val market: String,
    val side: String,
    val decisionPrice: Double,
    val quotedPrice: Double,
    val simulatedAverageFillPrice: Double,
    val feeKrw: Double,
    val spreadCostPercent: Double,
    val slippageCostPercent: Double,
    val marketImpactCostPercent: Double,
    val grossReturnPercent: Double = 0.0,
    val netReturnPercent: Double = 0.0,
    val executionQualityScore: Double,
)
