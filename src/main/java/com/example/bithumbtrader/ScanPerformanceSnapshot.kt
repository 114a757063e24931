/*
 * Holds the timings in milliseconds and the counters for one scan. Every field defaults to zero,
 * so a measure that is never set reads as zero.
 */
package com.example.bithumbtrader

data class ScanPerformanceSnapshot(
    val totalScanMs: Long = 0,
    val fastScanMs: Long = 0,
    val deepScanMs: Long = 0,
    val executionScanMs: Long = 0,
    val positionFastLaneMs: Long = 0,
    val marketDataMs: Long = 0,
    val indicatorMs: Long = 0,
    val aiMs: Long = 0,
    val newsMs: Long = 0,
    val dbMs: Long = 0,
    val apiCallCount: Int = 0,
    val cacheHitRate: Double = 0.0,
    val websocketUpdates: Int = 0,
    val rateLimitWaitMs: Long = 0
)
