/*
 * Holds one market's ask and bid price and size with a timestamp.
 */
package com.example.bithumbtrader

data class OrderbookModel(
    val market: String,
    val askPrice: Double,
    val bidPrice: Double,
    val askSize: Double,
    val bidSize: Double,
    val timestamp: Long
)
