/*
 * Captures the state of a closed position at exit: prices, time, realized profit, exit reason,
 * scores, regime, market health and the consumed signal id.
 */
package com.example.bithumbtrader

data class ProfitExitAnchor(
    val market: String,
    val exitPrice: Double,
    val exitTime: Long,
    val entryPrice: Double,
    val peakPrice: Double,
    val realizedProfit: Double,
    val realizedProfitPercent: Double,
    val exitReason: String,
    val strategyScoreAtExit: Double,
    val aiScoreAtExit: Double,
    val regimeAtExit: String,
    val marketHealthAtExit: Double,
    val consumedSignalId: String
)
