/*
 * Reduces latency samples to count, truncated mean, median and 95th percentile.
 */
package com.example.bithumbtrader

object ScanPerformanceProfiler {
    fun latency(values: List<Long>): CandidateLatencyStats {
        // Empty input returns default stats without averaging or indexing.
        if (values.isEmpty()) return CandidateLatencyStats()
        val sorted = values.sorted()
        // Nearest-rank percentile over the sorted values, index truncated toward zero.
        fun percentile(percent: Double): Long = sorted[((sorted.size - 1) * percent).toInt().coerceIn(0, sorted.lastIndex)]
        // With 10 samples, p95 index is 9*0.95=8.55, truncated to 8.
        return CandidateLatencyStats(
            sorted.size,
            values.average().toLong(),
            percentile(0.50),
            percentile(0.95)
        )
    }
}
