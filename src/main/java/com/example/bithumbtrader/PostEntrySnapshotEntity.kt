package com.example.bithumbtrader

/**
 * Rows may share a buyTradeId; stats counts distinct ids as trades and groups rows by
 * horizonMinutes.
 */
data class PostEntrySnapshotEntity(
    val buyTradeId: String,
    val market: String,
    val capturedAt: Long,
    val horizonMinutes: Int,
    val entryPrice: Double,
    val currentPrice: Double,
    val changePercent: Double,
    val mfePercent: Double,
    val maePercent: Double,
    val strategyScore: Double,
    val marketHealth: Double,
    val volumeChangePercent: Double,
    val marketRegime: String,
    val strategyVersion: Long,
)
