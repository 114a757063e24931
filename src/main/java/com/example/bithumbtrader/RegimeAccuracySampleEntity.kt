package com.example.bithumbtrader

/**
 * Flattened observation: regime kept as text, with a stored correctness flag and timestamp.
 */
data class RegimeAccuracySampleEntity(
    val id: String,
    val predictedRegime: String,
    val confidence: Double,
    val forwardAverageReturnPercent: Double,
    val horizonMinutes: Int,
    val correct: Boolean,
    val createdAt: Long
)
