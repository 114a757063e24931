/*
 * Derives paper cash by replaying trades against a base amount, never returning a negative value.
 */
package com.example.bithumbtrader

import kotlin.ranges.coerceAtLeast

object PaperCashLedger {
    fun balance(baseKrw: Double, trades: List<TradeEntity>): Double {
        // BUY subtracts trade.amount and SELL adds it; any other side leaves cash unchanged, and
        // an empty list adds zero.
        val netCashDelta = trades.sumOf { trade ->
            when (trade.side) {
                "BUY" -> -trade.amount
                "SELL" -> trade.amount
                else -> 0.0
            }
        }
        val balance = baseKrw + netCashDelta
        // A NaN or infinite result falls back to baseKrw; e.g. base 1000 with one 1500 BUY gives
        // -500, clamped to 0.
        return if (balance.isFinite()) balance.coerceAtLeast(0.0) else baseKrw.coerceAtLeast(0.0)
    }
}
