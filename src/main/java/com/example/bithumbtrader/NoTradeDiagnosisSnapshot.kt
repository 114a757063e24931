/*
 * Immutable snapshot of why trading is idle: health flags, a summary, weighted top blockers,
 * last-hour scan, buy and reject counts, per-stage pass rates and score distribution strings.
 * Every field has a default, so a no-argument instance is the no-data state.
 */
package com.example.bithumbtrader

/**
 * As a data class, copy() derives updated snapshots and equals compares every field.
 */
data class NoTradeDiagnosisSnapshot(
    val healthClass: String = "INSUFFICIENT_DATA",
    val systemFailure: Boolean = false,
    val allCandidatesBlocked: Boolean = false,
    val systemStalled: Boolean = false,
    val summary: String = "NO_RUNTIME_DATA",
    val topBlockers: List<Pair<String, Double>> = emptyList(),
    val scansLastHour: Int = 0,
    val marketsAnalyzedLastHour: Int = 0,
    val buyReadyLastHour: Int = 0,
    val actualBuysLastHour: Int = 0,
    val rejectCountsLastHour: Map<String, Int> = emptyMap(),
    val scalpAvoidRate: Double = 0.0,
    val shortEdgePassRate: Double = 0.0,
    val liquidityPassRate: Double = 0.0,
    val netEdgePassRate: Double = 0.0,
    val strategyPassRate: Double = 0.0,
    val aiPassRate: Double = 0.0,
    val entryTimingPassRate: Double = 0.0,
    val riskPassRate: Double = 0.0,
    val shortEdgeDistribution: String = "NO_DATA",
    val strategyScoreDistribution: String = "NO_DATA",
    val aiScoreDistribution: String = "NO_DATA",
)
