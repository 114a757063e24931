/*
 * Grades an entry from the price change over the last three closes, the stretch above EMA20, RSI
 * and volume ratio. The first matching rule wins.
 */
package com.example.bithumbtrader

object ChaseEntryDetector {
    fun detect(currentPrice: Double, closes: List<Double>, ema20: Double, rsi: Double, volumeRatio: Double): EntryTimingMaturity {
        // Too little history or a non-positive price falls back to GOOD_ENTRY.
        if (closes.size < 6 || currentPrice <= 0.0) return EntryTimingMaturity.GOOD_ENTRY

        // The index points three bars before the last close. A move from 100 to 105 gives 5.0.
        val recentChange3 = if (closes[closes.size - 4] > 0.0) (currentPrice / closes[closes.size - 4] - 1.0) * 100.0 else 0.0
        val ema20Stretch = if (ema20 > 0.0) (currentPrice / ema20 - 1.0) * 100.0 else 0.0

        return when {
            recentChange3 >= 5.0 && rsi >= 78.0 && ema20Stretch >= 4.0 -> EntryTimingMaturity.CHASE_ENTRY
            recentChange3 >= 3.0 && rsi >= 72.0 && volumeRatio >= 3.0 -> EntryTimingMaturity.CHASE_ENTRY_WITH_NORMAL_PULLBACK
            ema20Stretch >= 3.0 || rsi >= 70.0 -> EntryTimingMaturity.LATE_ENTRY
            recentChange3 in 0.5..2.5 && rsi in 45.0..65.0 -> EntryTimingMaturity.GOOD_ENTRY
            else -> EntryTimingMaturity.EARLY_ENTRY
        }
    }
}
