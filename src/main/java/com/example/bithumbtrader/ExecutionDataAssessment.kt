/*
 * Holds the result of checking execution data: a status, the gaps found and flags about which
 * sources were present.
 */
package com.example.bithumbtrader

data class ExecutionDataAssessment(
    val status: ExecutionDataStatus,
    val gaps: List<String>,
    val microSampleCount: Int,
    val orderbookPresent: Boolean,
    val usedCandleProxy: Boolean,
    val shortEdgeReliable: Boolean,
) {
    /**
     * With no gaps this is just the status name; otherwise it is the status, a colon and the gaps
     * joined by commas.
     */
    val summary: String
        get() = if (gaps.isEmpty()) status.name else "$status: ${gaps.joinToString(",")}"
}
