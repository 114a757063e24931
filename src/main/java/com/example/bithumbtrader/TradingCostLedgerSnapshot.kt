/*
 * Immutable value holding one summary of trading results: trade count, KRW profit and fee totals,
 * cost percentages, status, overtrading flag and warning text.
 */
package com.example.bithumbtrader

data class TradingCostLedgerSnapshot(
    val tradeCount: Int,
    val grossPnlKrw: Double,
    val totalFeesKrw: Double,
    val netPnlKrw: Double,
    val tradingCostSharePercent: Double,
    val feeDragPercent: Double,
    val grossWinNetLossCount: Int,
    val status: String,
    val overtradingCostDrag: Boolean,
    val warning: String
)
