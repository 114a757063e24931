/*
 * Pairs a pnlRate with its time value.
 */
package com.example.bithumbtrader

data class TimedPnl(
    val time: Long,
    val pnlRate: Double
)
