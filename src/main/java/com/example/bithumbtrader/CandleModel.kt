/*
 * Holds one candle with every field non-null, unlike CandleDto's nullable fields.
 */
package com.example.bithumbtrader

data class CandleModel(
    val market: String,
    val timestamp: Long,
    val close: Double,
    val high: Double,
    val low: Double,
    val volume: Double
)
