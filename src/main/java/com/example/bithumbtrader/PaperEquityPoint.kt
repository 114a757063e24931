/*
 * One timestamped cash and equity sample for a paper account; plain data, no logic.
 */
package com.example.bithumbtrader

data class PaperEquityPoint(
    val timestamp: Long,
    val cash: Double,
    val equity: Double,
    val realizedPnl: Double,
    val fees: Double,
)
