package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 재진입 상태를 저장하는 엔티티. */
@Entity(tableName = "smart_reentry_states")
data class SmartReentryStateEntity(
    @PrimaryKey
    val market: String,
    val status: String,
    val waveState: String,
    val exitPrice: Double,
    val exitTime: Long,
    val entryPrice: Double,
    val peakPrice: Double,
    val realizedProfit: Double,
    val realizedProfitPercent: Double,
    val exitReason: String,
    val strategyScoreAtExit: Double,
    val aiScoreAtExit: Double,
    val regimeAtExit: String,
    val marketHealthAtExit: Double,
    val consumedSignalId: String,
    val cooldownUntil: Long,
    val scoreResetObserved: Boolean,
    val newSignalValid: Boolean,
    val lastSignalId: String,
    val lastSignalTime: Long,
    val reentryQualityScore: Double,
    val sameWaveProbability: Double,
    val newWaveConfidence: Double,
    val marketSessionRealizedProfit: Double,
    val recentCycleProfit: Double,
    val reentryRiskAmount: Double,
    val profitGivenBackAmount: Double,
    val reentryLossChain: Int,
    val wasReentry: Boolean,
    val roundTrips: Int,
    val fees: Double,
    val slippage: Double
)
