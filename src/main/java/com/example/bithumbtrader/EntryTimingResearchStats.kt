/*
 * Aggregate entry timing research figures, whose defaults stand for the no-sample state.
 */
package com.example.bithumbtrader

/**
 * Rates are fractions from 0.0 to 1.0 and lags are milliseconds, as filled by
 * EntryTimingAnalytics.summarize.
 */
data class EntryTimingResearchStats(
    val sampleCount: Int = 0,
    val completedEntries: Int = 0,
    val goodEntryRate: Double = 0.0,
    val chaseEntryRate: Double = 0.0,
    val highScoreFailureRate: Double = 0.0,
    val immediateDrawdownRate: Double = 0.0,
    val averageSignalLagMs: Long = 0L,
    val p50SignalLagMs: Long = 0L,
    val p95SignalLagMs: Long = 0L,
    val averageChaseScore: Double = 0.0,
    val averageEntryTimingScore: Double = 0.0,
    val warning: String = "INSUFFICIENT_SAMPLE",
    val shadowSummary: String = "CURRENT_ENTRY / CHASE_FILTERED / WAIT_1M / WAIT_3M / PULLBACK / RETEST 연구 대기"
)
