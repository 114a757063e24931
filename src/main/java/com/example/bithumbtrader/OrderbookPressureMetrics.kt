/*
 * Plain data carrier for orderbook pressure figures; it computes nothing itself.
 */
package com.example.bithumbtrader

data class OrderbookPressureMetrics(
    val buyPressure: Double,
    val sellPressure: Double,
    val imbalance: Double,
    val depthChangePercent: Double,
    val stable: Boolean,
)
