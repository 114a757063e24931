/*
 * Measures how fast total balance changed across the latest snapshots inside a time window. It
 * also reports whether the later part of that span gained faster or slower than the earlier part.
 */
package com.example.bithumbtrader

import kotlin.math.abs

object ProfitVelocityEngine {
    fun evaluate(
        snapshots: List<BalanceSnapshotEntity>,
        windowMinutes: Long = 30L
    ): ProfitVelocity {
        // Only the newest 20 snapshots are used, then trimmed to those within windowMinutes of the
        // latest one. Fewer than two at either step returns the default result.
        val recent = snapshots.sortedBy { it.time }.takeLast(20)
        if (recent.size < 2) return ProfitVelocity()
        val latestTime = recent.last().time
        val windowMillis = windowMinutes * 60_000L
        val scoped = recent.filter { latestTime - it.time <= windowMillis }
        if (scoped.size < 2) return ProfitVelocity()
        val first = scoped.first()
        val last = scoped.last()
        val changePercent = if (first.totalValue > 0.0) ((last.totalValue / first.totalValue) - 1.0) * 100.0 else 0.0
        // The span is floored at 1 ms so that equal timestamps cannot divide by zero.
        val minutes = ((last.time - first.time).coerceAtLeast(1L) / 60_000.0)
        val perMinute = changePercent / minutes
        // This keeps the earlier part of the snapshots: with 5 scoped, dropLast(2) leaves the
        // first 3. With fewer than 4 it stays empty, which forces FLAT.
        val half = if (scoped.size >= 4) scoped.dropLast(scoped.size / 2) else emptyList()
        val previousPercent = if (half.size >= 2 && half.first().totalValue > 0.0) {
            ((half.last().totalValue / half.first().totalValue) - 1.0) * 100.0
        } else {
            0.0
        }
        val recentPercent = if (half.isNotEmpty() && half.last().totalValue > 0.0) {
            ((last.totalValue / half.last().totalValue) - 1.0) * 100.0
        } else {
            0.0
        }
        val state = when {
            half.isEmpty() -> ProfitVelocityState.FLAT
            // A difference under 0.05 percentage points counts as FLAT.
            abs(recentPercent - previousPercent) < 0.05 -> ProfitVelocityState.FLAT
            recentPercent > previousPercent -> ProfitVelocityState.ACCELERATING
            else -> ProfitVelocityState.DECELERATING
        }
        return ProfitVelocity(state, changePercent, perMinute, scoped.size)
    }
}
