/*
 * Room entity recording one champion-versus-challenger promotion decision with both scores, sample
 * count, walk-forward result, status and reason, keyed by a random UUID string.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "strategy_promotions")
data class StrategyPromotionEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val champion: String,
    val challenger: String,
    val status: String,
    val reason: String,
    val championScore: Double,
    val challengerScore: Double,
    val sampleCount: Int,
    val walkForwardPassed: Boolean,
    val createdAt: Long
)
