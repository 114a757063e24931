/*
 * Single timestamped price and volume observation; all three fields are required.
 */
package com.example.bithumbtrader

data class MicroMarketSample(
    val time: Long,
    val price: Double,
    val volume: Double
)
