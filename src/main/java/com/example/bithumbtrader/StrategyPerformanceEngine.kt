/*
 * Turns a list of per-trade return rates into PerformanceStats (win rate, profit factor, maximum
 * drawdown and mean return) after dropping NaN and infinite values; fromTrades feeds it only the
 * pnlRate of SELL trades.
 */
package com.example.bithumbtrader

import kotlin.math.abs

object StrategyPerformanceEngine {

    fun fromPnlRates(pnlRates: List<Double>): PerformanceStats {
        val cleanPnls = pnlRates.filter { !it.isInfinite() && !it.isNaN() }

        if (cleanPnls.isEmpty()) {
            return PerformanceStats()
        }

        val winCount = cleanPnls.count { it > 0.0 }

        val grossProfit = cleanPnls.filter { it > 0.0 }.sum()
        val grossLoss = abs(cleanPnls.filter { it < 0.0 }.sum())

        // Example: gains 3 and 1 with a loss of -2 give 4 / 2 = 2.0; with no losses the factor is
        // infinite if anything was gained, otherwise 0.
        val profitFactor = when {
            grossLoss <= 0.0 && grossProfit > 0.0 -> Double.POSITIVE_INFINITY
            grossLoss <= 0.0 -> 0.0
            else -> grossProfit / grossLoss
        }

        var cumulative = 0.0
        var peak = 0.0
        var maxDrawdown = 0.0

        // The peak starts at 0, so drawdown is never positive; rates 2, -3, 1 yield running sums
        // 2, -1, 0 and a maximum drawdown of -3.
        for (pnl in cleanPnls) {
            cumulative += pnl
            if (cumulative > peak) peak = cumulative

            val drawdown = cumulative - peak
            if (drawdown < maxDrawdown) {
                maxDrawdown = drawdown
            }
        }

        return PerformanceStats(
            sampleCount = cleanPnls.size,
            winRate = winCount.toDouble() / cleanPnls.size,
            profitFactor = profitFactor,
            maxDrawdownPercent = maxDrawdown,
            expectedReturnPercent = cleanPnls.average()
        )
    }

    fun fromTrades(trades: List<TradeEntity>): PerformanceStats {
        return fromPnlRates(
            trades
                .filter { it.side == "SELL" }
                .map { it.pnlRate }
        )
    }
}
