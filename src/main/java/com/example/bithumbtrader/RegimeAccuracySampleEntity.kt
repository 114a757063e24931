/*
 * Room row in regime_accuracy_samples, keyed by a string id. The regime is stored as a String
 * beside its correctness flag.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "regime_accuracy_samples")
data class RegimeAccuracySampleEntity(
    @PrimaryKey
    val id: String,
    val predictedRegime: String,
    val confidence: Double,
    val forwardAverageReturnPercent: Double,
    val horizonMinutes: Int,
    val correct: Boolean,
    val createdAt: Long
)
