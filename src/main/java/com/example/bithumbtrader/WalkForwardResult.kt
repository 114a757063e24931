/*
 * Holds train, validation and test stats, the verdict and its reason.
 */
package com.example.bithumbtrader

data class WalkForwardResult(
    val train: PerformanceStats,
    val validation: PerformanceStats,
    val test: PerformanceStats,
    val passed: Boolean,
    val reason: String
)
