package com.example.bithumbtrader

/**
 * One diagnose result flattened into a row, with the distribution split into p10–p90.
 */
data class LiquidityScanEntity(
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
