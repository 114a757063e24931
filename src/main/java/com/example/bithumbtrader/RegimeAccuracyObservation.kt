/*
 * Pairs a predicted regime with the average forward return measured over horizonMinutes.
 */
package com.example.bithumbtrader

data class RegimeAccuracyObservation(
    val predicted: MarketRegime,
    val confidence: Double,
    val forwardAverageReturnPercent: Double,
    val horizonMinutes: Int = 60
)
