/*
 * Holds latency figures in milliseconds with a sample count and percentiles.
 */
package com.example.bithumbtrader

data class CandidateLatencyStats(val samples: Int = 0, val averageMs: Long = 0, val p50Ms: Long = 0, val p95Ms: Long = 0)
