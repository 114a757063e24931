/*
 * One held quantity in a market, with its average entry price and opening time.
 */
package com.example.bithumbtrader

data class ShadowPosition(
    val market: String,
    val quantity: Double,
    val avgPrice: Double,
    val openedAt: Long
)
