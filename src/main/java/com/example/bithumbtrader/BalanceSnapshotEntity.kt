package com.example.bithumbtrader

/**
 * One balance record; totalValue is stored as given, not derived from krw and coinValue.
 */
data class BalanceSnapshotEntity(
    val time: Long,
    val totalValue: Double,
    val krw: Double,
    val coinValue: Double
)
