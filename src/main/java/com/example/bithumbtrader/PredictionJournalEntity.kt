/*
 * Defines a Room table row journaling one model prediction, with its features and prediction
 * stored as JSON text beside the decision and confidence.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "prediction_journal")
data class PredictionJournalEntity(
    @PrimaryKey
    val predictionId: String,
    val modelVersion: String,
    val market: String,
    val timestamp: Long,
    val featuresJson: String,
    val predictionJson: String,
    val confidence: Double,
    val decision: String,
    val reason: String,
    val source: String = "PAPER",
    val tradeId: String? = null,
    val expectedReturn5m: Double = 0.0,
    val outcomeReturn5m: Double? = null,
    val outcomeReturn15m: Double? = null,
    val predictionError5m: Double? = null,
    val resolvedAt: Long? = null
)
