/*
 * Holds one Room row of market measurements taken after a news event, with price, volume, spread,
 * volatility and excursion figures.
 */
package com.example.bithumbtrader

import androidx.room.Entity

/**
 * The composite key allows at most one row per event and horizon.
 */
@Entity(tableName = "news_reactions", primaryKeys = ["eventId", "horizonMinutes"])
data class NewsReactionEntity(
    val eventId: String,
    val market: String,
    val capturedAt: Long,
    val horizonMinutes: Int,
    val referencePrice: Double,
    val currentPrice: Double,
    val changePercent: Double,
    val volumeChangePercent: Double,
    val spreadPercent: Double,
    val volatilityPercent: Double,
    val marketRegime: String,
    val marketHealth: Double,
    val mfePercent: Double,
    val maePercent: Double,
    val predictionCorrect: Boolean
)
