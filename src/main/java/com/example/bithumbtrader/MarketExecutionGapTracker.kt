/*
 * Snapshot of repeated execution-data gaps for one market: first and last sighting, run count,
 * duration and latest status.
 */
package com.example.bithumbtrader

data class MarketExecutionGapTracker(
    val market: String,
    val firstSeenAt: Long,
    val lastSeenAt: Long,
    val consecutiveCount: Int,
    val durationMs: Long,
    val lastStatus: ExecutionDataStatus,
    val lastGaps: List<String>,
    val bugCandidate: Boolean
) {
    /**
     * bugCandidate outranks any status; otherwise each listed status maps to its own label, and
     * any other status reads GOOD.
     */
    val label: String
        get() = when {
            bugCandidate -> "BUG_CANDIDATE"
            lastStatus == ExecutionDataStatus.WARMING_UP -> "WARMING_UP_EXECUTION_DATA"
            lastStatus == ExecutionDataStatus.DEGRADED -> "EXECUTION_DATA_DEGRADED"
            lastStatus == ExecutionDataStatus.MISSING -> "EXECUTION_DATA_MISSING"
            else -> "GOOD"
        }
}
