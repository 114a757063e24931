/*
 * Immutable bundle of model evaluation scores; every field defaults to zero, so LearningMetrics()
 * gives an all-zero record.
 */
package com.example.bithumbtrader

data class LearningMetrics(
    val sampleCount: Int = 0,
    val accuracy5m: Double = 0.0,
    val accuracy15m: Double = 0.0,
    val brier5m: Double = 0.0,
    val returnMae5m: Double = 0.0,
    val returnRmse5m: Double = 0.0,
    val tradingExpectancy: Double = 0.0,
    val profitFactor: Double = 0.0,
    val maxDrawdown: Double = 0.0,
    val netReturn: Double = 0.0
)
