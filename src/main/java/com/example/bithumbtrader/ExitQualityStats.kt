/*
 * Holds aggregate exit-quality metrics. Every number defaults to zero, every map is empty and
 * sampleTooSmall defaults to true, so a default instance reads as too little data.
 */
package com.example.bithumbtrader

data class ExitQualityStats(
    val sampleCount: Int = 0,
    val earlyStopRate: Double = 0.0,
    val earlyTrailingRate: Double = 0.0,
    val goodStopRate: Double = 0.0,
    val mfeCaptureRatio: Double = 0.0,
    val profitGivebackPercent: Double = 0.0,
    val exitEfficiencyScore: Double = 0.0,
    val postExitMeanReturns: Map<Int, Double> = emptyMap(),
    val postExitMedianReturns: Map<Int, Double> = emptyMap(),
    val stopLossPost30mAvg: Double = 0.0,
    val stopLossPost60mAvg: Double = 0.0,
    val trailingPost30mAvg: Double = 0.0,
    val trailingPost60mAvg: Double = 0.0,
    val sampleTooSmall: Boolean = true
)
