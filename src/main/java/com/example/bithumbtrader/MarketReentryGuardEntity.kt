/*
 * Room row for market_reentry_guards, keyed by market, with the same fields as MarketReentryState
 * but status stored as a String.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "market_reentry_guards")
data class MarketReentryGuardEntity(
    @PrimaryKey
    val market: String,
    val lossStreak: Int,
    val cooldownUntil: Long,
    val status: String,
    val lastExitReason: String,
    val exitScore: Double,
    val exitTime: Long,
    val signalResetRequired: Boolean,
    val scoreResetObserved: Boolean
)
