/*
 * Holds the same ticker fields as TickerDto, but all non-null.
 */
package com.example.bithumbtrader

data class TickerModel(
    val market: String,
    val tradePrice: Double,
    val accTradePrice24h: Double,
    val signedChangeRate: Double,
    val tradeVolume: Double,
    val timestamp: Long
)
