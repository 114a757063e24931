/*
 * Counts quick sell-then-buy re-entries in each market and totals fees and SELL realized PnL to
 * flag overtrading.
 */
package com.example.bithumbtrader

object TradeChurnDetector {
    fun analyze(trades: List<TradeEntity>, windowMinutes: Int = 60): ReentryChurnStats {
        // Sorting before groupBy keeps each market's trades in time order, so zipWithNext pairs
        // consecutive trades.
        val rows = trades.sortedBy { it.time }
        // Each SELL whose market's next trade is a BUY within windowMinutes counts as one re-entry.
        val roundTrips = rows.groupBy { it.market }.values.sumOf { marketTrades ->
            marketTrades.zipWithNext().count { it.first.side == "SELL" && it.second.side == "BUY" && it.second.time - it.first.time <= windowMinutes * 60_000L }
        }
        val fee = rows.sumOf { it.fee }
        val gross = rows.filter { it.side == "SELL" }.sumOf { it.realizedPnl }
        val net = gross - fee
        // Net falls below gross only when total fees are positive, so the warning needs three or
        // more re-entries plus nonzero fees.
        return ReentryChurnStats(roundTrips, fee, 0.0, gross, net, if (roundTrips >= 3 && net < gross) "OVERTRADING_COST_WARNING" else "NORMAL")
    }
}
