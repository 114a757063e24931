/*
 * Holds one model forecast: expected returns at seven horizons from 30 seconds to 60 minutes, five
 * outcome probabilities, and a confidence value.
 */
package com.example.bithumbtrader

data class LearningPrediction(
    val expectedReturn30s: Double,
    val expectedReturn1m: Double,
    val expectedReturn3m: Double,
    val expectedReturn5m: Double,
    val expectedReturn15m: Double,
    val expectedReturn30m: Double,
    val expectedReturn60m: Double,
    val probabilityPositive5m: Double,
    val probabilityPositive15m: Double,
    val probabilityStopBeforeProfit: Double,
    val probabilityReboundAfterPullback: Double,
    val probabilityChaseFailure: Double,
    val confidence: Double
)
