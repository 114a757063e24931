package com.example.bithumbtrader

/**
 * These are percentages, each applied twice per round trip.
 */
data class HistoricalLearningConfig(val feePercent: Double = 0.25, val slippagePercent: Double = 0.10, val minimumSamples: Int = 60, val replayBufferSize: Int = 2000)
