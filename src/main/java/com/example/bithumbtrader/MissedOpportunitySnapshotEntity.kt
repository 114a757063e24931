package com.example.bithumbtrader

import androidx.room.Entity

/**
 * MissedOpportunitySnapshot
 * 
 * 기회 발생 후 일정 시간(horizonMinutes) 뒤의 가격을 기록합니다.
 */
@Entity(tableName = "missed_opportunity_snapshots", primaryKeys = ["opportunityId", "horizonMinutes"])
data class MissedOpportunitySnapshotEntity(
    val opportunityId: String,
    val market: String,
    val capturedAt: Long,
    val horizonMinutes: Int,
    val entryPrice: Double,
    val currentPrice: Double,
    val changePercent: Double,
    val strategyScore: Double,
    val marketHealth: Double,
    val marketRegime: String
)
