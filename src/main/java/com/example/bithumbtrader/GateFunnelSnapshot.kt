/*
 * Holds a timestamp, a total, integer counts for a series of pass stages, and rejection tallies
 * keyed by string.
 */
package com.example.bithumbtrader

/**
 * Each field defaults to zero or an empty map, so a no-argument instance is an all-zero snapshot.
 */
data class GateFunnelSnapshot(
    val time: Long = 0L,
    val totalKrw: Int = 0,
    val fastCandidates: Int = 0,
    val deepCandidates: Int = 0,
    val strategyPass: Int = 0,
    val chasePass: Int = 0,
    val timingPass: Int = 0,
    val scalpPass: Int = 0,
    val shortEdgePass: Int = 0,
    val liquidityPass: Int = 0,
    val heatPass: Int = 0,
    val netEdgePass: Int = 0,
    val riskPass: Int = 0,
    val reentryPass: Int = 0,
    val buyReady: Int = 0,
    val actualBuys: Int = 0,
    val rejectCounts: Map<String, Int> = emptyMap()
)
