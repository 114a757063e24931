package com.example.bithumbtrader

/**
 * Entry-time context for one buy; buyTradeId matches the snapshot rows' id.
 */
data class PostEntryTrackerEntity(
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
