package com.example.bithumbtrader

import java.util.UUID

/**
 * accuracy groups rows by confidenceBand as an exact string.
 */
data class ConfidenceCalibrationEntity(
    val id: String = UUID.randomUUID().toString(),
    val regime: String,
    val confidenceBand: String,
    val predictedConfidence: Double,
    val correct: Boolean,
    val createdAt: Long
)
