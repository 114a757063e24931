/*
 * One timestamped point of price and open interest for derivative history.
 */
package com.example.bithumbtrader

data class DerivativeHistorySample(
    val timestamp: Long,
    val price: Double,
    val openInterest: Double
)
