package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

// 재진입 판단 이력
@Entity(tableName = "smart_reentry_attempts")
data class SmartReentryAttemptEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val market: String,
    val time: Long,
    val signalId: String,
    val previousExitPrice: Double,
    val previousExitTime: Long,
    val signalPrice: Double,
    val priceVsExitPercent: Double,
    val reentryQualityScore: Double,
    val sameWaveProbability: Double,
    val newWaveConfidence: Double,
    val state: String,
    val decision: String,
    val reasonCodes: String,
    val previousProfit: Double,
    val isReentry: Boolean,
    val resultPnl: Double? = null,
    val outcome: String? = null
)
