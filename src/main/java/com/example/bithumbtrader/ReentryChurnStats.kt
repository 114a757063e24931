/*
 * Round-trip count with fee, slippage and profit totals and a warning label, zero or NORMAL by
 * default.
 */
package com.example.bithumbtrader

data class ReentryChurnStats(
    val roundTrips: Int = 0,
    val fees: Double = 0.0,
    val slippage: Double = 0.0,
    val grossPnl: Double = 0.0,
    val netPnl: Double = 0.0,
    val warning: String = "NORMAL"
)
