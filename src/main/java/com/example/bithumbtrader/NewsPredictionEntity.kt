package com.example.bithumbtrader

import java.util.UUID

/**
 * copy() keeps the existing id. Only construction without an id draws a new UUID.
 */
data class NewsPredictionEntity(
    val id: String = UUID.randomUUID().toString(),
    val eventId: String,
    val market: String,
    val predictedDirection: Double,
    val expectedImpact: Double,
    val actualReturnPercent: Double? = null,
    val predictionError: Double? = null,
    val resolvedAt: Long? = null
)
