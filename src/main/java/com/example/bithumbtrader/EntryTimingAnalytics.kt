/*
 * Turns stored entry diagnostic rows into research statistics. Rows with a trade id count as
 * completed, and completed rows with a first-5m return or an exit reason count as finished.
 * Completed rows scoring 90 or more drive the failure warning. Positive signal lags feed the mean
 * and the percentiles.
 */
package com.example.bithumbtrader

object EntryTimingAnalytics {
    fun summarize(rows: List<EntryDiagnosticEntity>, highScoreFailureWarningRate: Double = 0.40): EntryTimingResearchStats {
        // Empty input returns the defaults, so the warning is plain "INSUFFICIENT_SAMPLE" with no
        // count.
        if (rows.isEmpty()) return EntryTimingResearchStats()
        val completed = rows.filter { it.tradeId != null }
        val finished = completed.filter { it.first5mReturn != null || it.exitReason != null }
        val highScore = completed.filter { it.strategyScore >= 90.0 }
        // A high-score row fails when its first-5m return, else pnl rate, else 0.0 is at most
        // -2.0, or it is a chase class; e.g. null return with pnl -2.5 fails.
        val hsFail = highScore.count { (it.first5mReturn ?: it.pnlRate ?: 0.0) <= -2.0 || it.classification in setOf("CHASE", "EXTREME_CHASE") }
        // Zero and negative lags are dropped; ascending order is required by percentile.
        val lags = completed.map { it.signalLagMs }.filter { it > 0L }.sorted()
        // Under 20 high-score rows always gives the sample warning, which also keeps the rate
        // below from dividing by zero.
        val warning = when {
            highScore.size < 20 -> "INSUFFICIENT_SAMPLE: Score 90+ ${highScore.size}/20"
            // The configured warning rate is clamped to 0.1..1.0
            hsFail.toDouble() / highScore.size >= highScoreFailureWarningRate.coerceIn(0.1, 1.0) -> "HIGH_SCORE_CHASE_BIAS_WARNING"
            else -> "NORMAL"
        }
        return EntryTimingResearchStats(
            sampleCount = rows.size,
            completedEntries = finished.size,
            goodEntryRate = if (completed.isEmpty()) 0.0 else completed.count { it.classification in setOf("EARLY_GOOD", "GOOD") }.toDouble() / completed.size,
            chaseEntryRate = if (completed.isEmpty()) 0.0 else completed.count { it.classification in setOf("CHASE", "EXTREME_CHASE") }.toDouble() / completed.size,
            highScoreFailureRate = if (highScore.isEmpty()) 0.0 else hsFail.toDouble() / highScore.size,
            immediateDrawdownRate = if (finished.isEmpty()) 0.0 else finished.count { (it.first5mReturn ?: 0.0) <= -2.0 }.toDouble() / finished.size,
            averageSignalLagMs = if (lags.isEmpty()) 0L else lags.average().toLong(),
            p50SignalLagMs = percentile(lags, 0.5), p95SignalLagMs = percentile(lags, 0.95),
            averageChaseScore = if (completed.isEmpty()) 0.0 else completed.map { it.chaseScore }.average(), averageEntryTimingScore = if (completed.isEmpty()) 0.0 else completed.map { it.entryTimingScore }.average(),
            warning = warning,
            shadowSummary = "CURRENT_ENTRY / CHASE_FILTERED / WAIT_1M / WAIT_3M / PULLBACK / RETEST · 표본 ${rows.size}건"
        )
    }
    private fun percentile(values: List<Long>, p: Double): Long {
        if (values.isEmpty()) return 0L
        // The index is the floor of (size-1)*p; e.g. 10 lags at p=0.95 gives 8.55, so index 8, the
        // ninth smallest.
        val idx = ((values.size - 1) * p).toInt().coerceIn(0, values.lastIndex)
        return values[idx]
    }
}
