/*
 * Aggregate regime accuracy. The defaults describe the empty case: zero counts and status
 * INSUFFICIENT_SAMPLE.
 */
package com.example.bithumbtrader

data class RegimeAccuracyStats(
    val sampleCount: Int = 0,
    val correctCount: Int = 0,
    val accuracyRate: Double = 0.0,
    val byRegime: Map<String, Double> = emptyMap(),
    val status: String = "INSUFFICIENT_SAMPLE",
    val message: String = "국면 정확도 표본 부족"
)
