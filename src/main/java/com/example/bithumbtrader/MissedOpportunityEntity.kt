/*
 * Defines a Room table row for a rejected market entry, holding its scores and the market state at
 * capture time.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * New rows start as PENDING with zero extremes and a null resolvedAt, and the id defaults to a
 * random UUID string.
 */
@Entity(tableName = "missed_opportunities")
data class MissedOpportunityEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val capturedAt: Long,
    val market: String,
    val reason: String,
    val strategyScore: Double,
    val aiScore: Double,
    val entryPrice: Double,
    val marketHealth: Double,
    val marketRegime: String,
    val strategyVersion: Long,
    val status: String = "PENDING",
    val maxReturnPercent: Double = 0.0,
    val minReturnPercent: Double = 0.0,
    val resolvedAt: Long? = null
)
