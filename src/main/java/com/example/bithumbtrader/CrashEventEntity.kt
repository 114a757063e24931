/*
 * Room table of crash events, each recording market and portfolio conditions at its start. endedAt
 * and resolvedTotalValue default to null, so a row can be stored before those are known.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Rows get a random UUID string as primary key by default, so callers need not supply an id.
 */
@Entity(tableName = "crash_events")
data class CrashEventEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val startedAt: Long,
    val endedAt: Long? = null,
    val minHealthScore: Double,
    val regimeAtStart: String,
    val averageChangeRatePercent: Double,
    val breadthPositive: Double,
    val reasons: String,
    val holdingCountAtStart: Int,
    val totalValueAtStart: Double,
    val resolvedTotalValue: Double? = null
)
