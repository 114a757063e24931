/*
 * Holds aggregate entry-quality figures, with every field defaulting to zero or empty.
 */
package com.example.bithumbtrader

data class EntryQualityStats(
    val sampleCount: Int = 0,
    val averageReturnByHorizon: Map<Int, Double> = emptyMap(),
    val immediateRiseProbability: Double = 0.0,
    val averageMfe: Double = 0.0,
    val averageMae: Double = 0.0
)
