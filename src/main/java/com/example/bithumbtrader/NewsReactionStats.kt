/*
 * Aggregates reaction results; the defaults give zero samples, zero averages and an empty horizon
 * map.
 */
package com.example.bithumbtrader

data class NewsReactionStats(
    val sampleCount: Int = 0,
    val averageReturnByHorizon: Map<Int, Double> = emptyMap(),
    val averageMfe: Double = 0.0,
    val averageMae: Double = 0.0,
    val predictionAccuracy: Double = 0.0
)
