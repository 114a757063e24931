package com.example.bithumbtrader

/**
 * The day key is a String, so comparing it is lexicographic, not numeric.
 */
data class DailyPerformanceEntity(
    val yyyymmdd: String,
    val startValue: Double,
    val endValue: Double,
    val realizedPnl: Double,
    val maxDrawdown: Double
)
