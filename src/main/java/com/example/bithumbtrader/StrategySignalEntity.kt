package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * One recorded analysis outcome for a market tick.
 * reason carries a human-readable summary of why the signal was evaluated.
 */
@Entity(tableName = "strategy_signals")
data class StrategySignalEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val time: Long,
    val market: String,
    /** Total analysis score at the time of evaluation. */
    val score: Double,
    /** Human-readable analysis context. */
    val reason: String
)
