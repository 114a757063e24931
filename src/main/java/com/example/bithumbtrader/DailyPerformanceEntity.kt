/*
 * Room table of daily portfolio performance, keyed by the yyyymmdd string, so each day holds at
 * most one row.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "daily_performance")
data class DailyPerformanceEntity(
    @PrimaryKey
    val yyyymmdd: String,
    val startValue: Double,
    val endValue: Double,
    val realizedPnl: Double,
    val maxDrawdown: Double
)
