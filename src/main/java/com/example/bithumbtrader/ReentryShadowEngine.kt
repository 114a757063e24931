/*
 * Runs a shadow backtest for every reentry policy on one price series. Each policy maps to a start
 * delay, and each index from that delay onward becomes a trade. A trade's return is the percentage
 * move from that price to the price horizon steps later. StrategyPerformanceEngine.fromPnlRates
 * turns these returns into statistics. Invalid prices are removed first, so all indices refer to
 * the filtered list.
 */
package com.example.bithumbtrader

object ReentryShadowEngine {

    fun compare(
        prices: List<Double>,
        horizon: Int = 5
    ): List<ReentryShadowMetrics> {
        val clean =
            prices.filter {
                it.isFinite() && it > 0.0
            }

        // With at least horizon + 5 prices, even the largest delay (4) leaves one entry. A shorter
        // series gives all-zero metrics for every policy.
        if (clean.size <= horizon + 4) {
            return ReentryShadowPolicy.values().map {
                ReentryShadowMetrics(
                    policy = it,
                    trades = 0,
                    winRate = 0.0,
                    profitFactor = 0.0,
                    expectancy = 0.0,
                    mdd = 0.0,
                    netReturn = 0.0
                )
            }
        }

        return ReentryShadowPolicy.values().map { policy ->
            val delay =
                when (policy) {
                    ReentryShadowPolicy.IMMEDIATE_REENTRY -> 0
                    ReentryShadowPolicy.TIME_COOLDOWN_ONLY -> 1
                    ReentryShadowPolicy.WAIT_PULLBACK -> 2
                    ReentryShadowPolicy.WAIT_REACCELERATION -> 3
                    ReentryShadowPolicy.NEW_WAVE_ONLY -> 4
                    // A negative delay means this policy produces no trades, so its pnl list stays
                    // empty.
                    ReentryShadowPolicy.NO_REENTRY -> -1
                }

            // Example: 20 prices, horizon 5 and delay 2 give entryIndex 0..12. That is 13 trades
            // entering at indices 2..14, and a move from 100 to 103 records 3.0.
            val pnl =
                if (delay < 0) {
                    emptyList()
                } else {
                    (0..(clean.size - horizon - delay - 1))
                        .map { entryIndex ->
                            val index =
                                entryIndex + delay
                            val entry =
                                clean[index]

                            (
                                clean[index + horizon] /
                                    entry - 1.0
                            ) * 100.0
                        }
                }

            val stats =
                StrategyPerformanceEngine
                    .fromPnlRates(pnl)

            // netReturn is the plain sum of per-trade percentages, not a compounded return.
            ReentryShadowMetrics(
                policy = policy,
                trades = stats.sampleCount,
                winRate = stats.winRate,
                profitFactor =
                    stats.profitFactor,
                expectancy =
                    stats.expectedReturnPercent,
                mdd =
                    stats.maxDrawdownPercent,
                netReturn = pnl.sum()
            )
        }
    }
}
