/*
 * Holds the cost and sizing settings for historical learning, with fees and slippage defaulting to
 * constants on NetProfitAfterCostEngine.
 */
package com.example.bithumbtrader

data class HistoricalLearningConfig(val feePercent: Double = NetProfitAfterCostEngine.ONE_WAY_FEE_PERCENT, val slippagePercent: Double = NetProfitAfterCostEngine.DEFAULT_ONE_WAY_SLIP_PERCENT, val minimumSamples: Int = 60, val replayBufferSize: Int = 2000)
