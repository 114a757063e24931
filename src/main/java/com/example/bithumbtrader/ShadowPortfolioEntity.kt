/*
 * Holds one simulated portfolio per strategy as a Room row: cash, equity, open positions
 * serialized to a JSON string, and running trade counters. Ratios are computed from these counters
 * on each access and have no columns of their own.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "shadow_portfolios")
data class ShadowPortfolioEntity(
    @PrimaryKey
    val strategy: String,
    val initialValue: Double,
    val cash: Double,
    val equity: Double,
    val positionsJson: String,
    val tradeCount: Int = 0,
    val winCount: Int = 0,
    val lossCount: Int = 0,
    val grossProfit: Double = 0.0,
    val grossLoss: Double = 0.0,
    val realizedPnl: Double = 0.0,
    val peakEquity: Double = initialValue,
    val maxDrawdownPercent: Double = 0.0,
    val consecutiveLosses: Int = 0,
    val totalHoldingMinutes: Long = 0L,
    val updatedAt: Long = 0L
) {
    /**
     * Example: initial value 1,000,000 and equity 1,100,000 give 100 × (1.1 − 1) = 10.0 percent.
     */
    val returnPercent: Double get() = if (initialValue > 0.0) 100.0 * (equity / initialValue - 1.0) else 0.0
    val winRate: Double get() = if (tradeCount > 0) winCount.toDouble() / tradeCount else 0.0
    /**
     * Profit with no losses yields infinity, and no profit or loss yields 0.
     */
    val profitFactor: Double get() = if (grossLoss > 0.0) grossProfit / grossLoss else if (grossProfit > 0.0) Double.POSITIVE_INFINITY else 0.0
    val expectedReturnPercent: Double get() = if (tradeCount > 0) realizedPnl / tradeCount else 0.0
}
