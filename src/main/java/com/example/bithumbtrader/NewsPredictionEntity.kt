/*
 * Room table row for one event's predicted direction and impact on a market; the id defaults to a
 * random UUID and the outcome fields default to null.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "news_predictions")
data class NewsPredictionEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val eventId: String,
    val market: String,
    val predictedDirection: Double,
    val expectedImpact: Double,
    val actualReturnPercent: Double? = null,
    val predictionError: Double? = null,
    val resolvedAt: Long? = null
)
