package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * One strategy evolution proposal with its baseline snapshot and validation results.
 */
@Entity(tableName = "strategy_recommendations")
data class StrategyRecommendationEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val createdAt: Long,
    val stage: String,
    val reason: String,
    // Parameter deltas
    val scoreThresholdDelta: Double,
    val stopLossDelta: Double,
    val takeProfitDelta: Double,
    val trailingStopDelta: Double,
    val maxPositionsDelta: Int,
    // Baseline snapshot at creation time
    val baselineSampleCount: Int,
    val baselineWinRate: Double,
    val baselineProfitFactor: Double,
    val baselineMaxDrawdown: Double,
    val baselineExpectedReturn: Double,
    // Backtest validation fields
    val backtestSampleCount: Int = 0,
    val backtestWinRate: Double = 0.0,
    val backtestProfitFactor: Double = 0.0,
    // Paper-Trial fields
    val paperTrialSampleCount: Int = 0,
    val paperTrialWinRate: Double = 0.0,
    val paperTrialProfitFactor: Double = 0.0,
    val resolvedAt: Long? = null
)
