/*
 * Room entity holding one row of performance statistics for a strategy in a given regime. Its
 * string key is a fresh random UUID whenever no id is passed.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "regime_strategy_performance")
data class RegimeStrategyPerformanceEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val strategy: String,
    val regime: String,
    val sampleCount: Int,
    val winRate: Double,
    val profitFactor: Double,
    val expectancy: Double,
    val maxDrawdownPercent: Double,
    val averagePnlRate: Double,
    val averageHoldingMinutes: Double,
    val averageMfe: Double,
    val averageMae: Double,
    val riskAdjustedReturn: Double,
    val updatedAt: Long
)
