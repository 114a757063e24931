/*
 * Keeps one Room row per buy trade with its entry price, time and conditions at entry, keyed by
 * buyTradeId so each trade appears once.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "post_entry_trackers")
data class PostEntryTrackerEntity(
    @PrimaryKey
    val buyTradeId: String,
    val market: String,
    val entryTime: Long,
    val entryPrice: Double,
    val strategyScore: Double,
    val marketHealthAtEntry: Double,
    val regimeAtEntry: String,
    val strategyVersion: Long,
    val volumeChangePercent: Double,
)
