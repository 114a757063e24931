/*
 * Room row that records one prediction's regime, its confidence, its band label and whether it was
 * correct.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The id defaults to a random UUID, so each new row gets its own key.
 */
@Entity(tableName = "confidence_calibration")
data class ConfidenceCalibrationEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val regime: String,
    val confidenceBand: String,
    val predictedConfidence: Double,
    val correct: Boolean,
    val createdAt: Long
)
