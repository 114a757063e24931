/*
 * Turns entry and extreme prices into percentage moves and summarizes saved post-entry snapshots.
 * stats groups snapshots by horizon and averages their precomputed fields, while mfe and mae are
 * standalone formulas.
 */
package com.example.bithumbtrader

object PostEntryQualityEngine {
    /**
     * Entry 100 and highest 103 give 3.0; a non-positive or NaN entry, or a NaN or infinite
     * highest, gives 0.0.
     */
    fun mfe(entryPrice: Double, highestPrice: Double): Double =
        if (!(entryPrice > 0.0) || highestPrice.isInfinite() || highestPrice.isNaN()) 0.0
        else ((highestPrice / entryPrice) - 1.0) * 100.0

    /**
     * Lowest 98 against entry 100 gives -2.0.
     */
    fun mae(entryPrice: Double, lowestPrice: Double): Double =
        if (!(entryPrice > 0.0) || lowestPrice.isInfinite() || lowestPrice.isNaN()) 0.0
        else ((lowestPrice / entryPrice) - 1.0) * 100.0

    fun stats(snapshots: List<PostEntrySnapshotEntity>): EntryQualityStats {
        if (snapshots.isEmpty()) return EntryQualityStats()

        val avgMap = snapshots.groupBy { it.horizonMinutes }.mapValues { (_, rows) ->
            rows.map { it.changePercent }.average()
        }

        val oneMinuteSnapshots = snapshots.filter { it.horizonMinutes == 1 }
        // The primary key allows one row per trade and horizon, so distinct IDs count trades.
        val tradeCount = snapshots.map { it.buyTradeId }.distinct().size
        // Share of 1-minute snapshots that closed above the entry price
        val winRate = if (oneMinuteSnapshots.isEmpty()) 0.0 else oneMinuteSnapshots.count { it.changePercent > 0.0 }.toDouble() / oneMinuteSnapshots.size
        return EntryQualityStats(
            tradeCount,
            avgMap,
            winRate,
            snapshots.map { it.mfePercent }.average(),
            snapshots.map { it.maePercent }.average(),
        )
    }
}
