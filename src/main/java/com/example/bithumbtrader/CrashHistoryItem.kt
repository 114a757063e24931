/*
 * Plain holder for a subset of the crash event fields, without change rate, breadth or holding
 * count.
 */
package com.example.bithumbtrader

data class CrashHistoryItem(
    val id: String,
    val startedAt: Long,
    val endedAt: Long?,
    val minHealthScore: Double,
    val regimeAtStart: String,
    val reasons: String,
    val totalValueAtStart: Double,
    val resolvedTotalValue: Double?
)
