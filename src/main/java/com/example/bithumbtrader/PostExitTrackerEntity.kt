/*
 * Defines a Room table row holding one sold trade's exit details, excursions and entry-time
 * scores.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "post_exit_trackers")
data class PostExitTrackerEntity(
    @PrimaryKey
    val sellTradeId: String,
    val market: String,
    val sellTime: Long,
    val entryPrice: Double,
    val exitPrice: Double,
    val exitReason: String,
    val pnlRate: Double,
    val mfePercent: Double,
    val maePercent: Double,
    val entryScore: Double,
    val aiScore: Double,
    val netEdge: Double,
    val regime: String,
    val marketHealth: Double
)
