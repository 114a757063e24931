/*
 * Turns re-entry attempts, their states and the trade history into one stats record: counts, wins
 * and losses, average result, profit given back, same-wave attempts, a churn analysis and a
 * verdict label.
 */
package com.example.bithumbtrader

object SmartReentryAnalytics {
    fun summarize(attempts: List<SmartReentryAttemptEntity>, states: List<SmartReentryState>, trades: List<TradeEntity>): SmartReentryResearchStats {
        // A re-entry counts as finished only once resultPnl is set; the !! calls below rely on
        // this filter.
        val reentries = attempts.filter { it.isReentry }; val done = reentries.filter { it.resultPnl != null }
        // A resultPnl of exactly zero is neither a win nor a loss, so wins plus losses can be
        // below done.size; with 3 wins and 1 loss the win rate is 75%.
        val wins = done.count { it.resultPnl!! > 0 }; val losses = done.count { it.resultPnl!! < 0 }
        // Fewer than 20 re-entries is too little data; a win rate under 40% flags chained re-entries
        return SmartReentryResearchStats(attempts.size, reentries.size, wins, losses, done.map { it.resultPnl!! }.averageOrZero(),
            states.sumOf { it.profitGivenBackAmount }, attempts.count { it.state == "SAME_WAVE" }, TradeChurnDetector.analyze(trades),
            when { reentries.size < 20 -> "DATA_INSUFFICIENT"; wins + losses > 0 && wins.toDouble() / (wins + losses) < 0.4 -> "REENTRY_CHAIN_RISK"; else -> "NORMAL" })
    }
    /**
     * Gives 0.0 when no re-entry has finished, because average() on an empty list returns NaN.
     */
    private fun List<Double>.averageOrZero() = if (isEmpty()) 0.0 else average()
}
