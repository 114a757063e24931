/*
 * Room row for the market_regime_history table, keyed by time, so one row per timestamp. Regimes
 * and volatility level are stored as strings, with defaults for columns a record may leave unset.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "market_regime_history")
data class MarketRegimeEntity(
    @PrimaryKey
    val time: Long,
    val regime: String,
    val breadthPositive: Double,
    val averageChangeRatePercent: Double,
    val sampleCount: Int,
    val confidence: Double = 0.0,
    val trendStrength: Double = 0.0,
    val volatilityLevel: String = "UNKNOWN",
    val shortRegime: String = "UNKNOWN",
    val midRegime: String = "UNKNOWN",
    val longRegime: String = "UNKNOWN",
    val durationMinutes: Long = 0L
)
