/*
 * Room row holding one liquidity scan snapshot with its percentile spread and threshold, keyed by
 * time, so snapshots with equal time share one key.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "liquidity_scan_diagnostics")
data class LiquidityScanEntity(
    @PrimaryKey
    val time: Long,
    val total: Int,
    val pass: Int,
    val rejectLowTradeValue: Int,
    val p10: Double,
    val p25: Double,
    val p50: Double,
    val p75: Double,
    val p90: Double,
    val requiredKrw: Double,
    val percentileThreshold: Double,
    val overblockingWarning: Boolean
)
