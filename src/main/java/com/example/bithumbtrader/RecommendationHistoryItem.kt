/*
 * Records one recommendation stage with its reason, plus win rate and profit factor from baseline,
 * backtest and paper trial.
 */
package com.example.bithumbtrader

data class RecommendationHistoryItem(
    val id: String,
    val createdAt: Long,
    val stage: String,
    val reason: String,
    val baselineWinRate: Double,
    val baselineProfitFactor: Double,
    val backtestWinRate: Double,
    val backtestProfitFactor: Double,
    val paperTrialWinRate: Double,
    val paperTrialProfitFactor: Double
)
