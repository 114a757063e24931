/*
 * Holds one immutable snapshot of scan health: sequence and timing stamps, success and failure
 * counts, the current stage with a stall flag, and candidate counts.
 */
package com.example.bithumbtrader

/**
 * Every field has a default, so a no-argument instance reads as idle with zero counts and "-"
 * placeholders.
 */
data class ScanHeartbeatSnapshot(
    val scanSequence: Long = 0,
    val scanStartedAt: Long = 0,
    val scanCompletedAt: Long = 0,
    val scanDurationMs: Long = 0,
    val lastSuccessfulScanAt: Long = 0,
    val nextExpectedScanAt: Long = 0,
    val scanSuccessCount: Long = 0,
    val scanFailureCount: Long = 0,
    val consecutiveScanFailures: Int = 0,
    val currentStage: String = "IDLE",
    val stageStartedAt: Long = 0,
    val stageElapsedMs: Long = 0,
    val stallWarning: Boolean = false,
    val stallMessage: String = "",
    val watchingMarkets: Int = 0,
    val fastCandidates: Int = 0,
    val deepCandidates: Int = 0,
    val finalCandidates: Int = 0,
    val buyReady: Int = 0,
    val actualBuysThisScan: Int = 0,
    val sellEvaluationsThisScan: Int = 0,
    val actualSellsThisScan: Int = 0,
    val lastJudgedMarket: String = "-",
    val lastBlockGate: String = "-",
    val lastBlockReason: String = "-"
)
