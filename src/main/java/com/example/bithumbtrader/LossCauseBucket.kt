/*
 * Holds one loss cause's KRW total, share of all loss and trade count.
 */
package com.example.bithumbtrader

data class LossCauseBucket(
    val cause: PrimaryLossCause,
    val krw: Double,
    val percentOfTotalLoss: Double,
    val tradeCount: Int
)
