/*
 * Holds the outcome of walking an order book for one order: status, reference prices, filled and
 * unfilled quantities, KRW amount and fee, and costs in percent.
 */
package com.example.bithumbtrader

data class DepthWalkResult(
    val status: ExecutionDepthStatus,
    val decisionPrice: Double,
    val quotedBestPrice: Double,
    val weightedAverageFillPrice: Double,
    val filledQuantity: Double,
    val unfilledQuantity: Double,
    val filledAmountKrw: Double,
    val feeKrw: Double,
    val slippagePercent: Double,
    val spreadPercent: Double,
    val marketImpactPercent: Double,
    val liquidityConsumedPercent: Double,
    val executionCostPercent: Double
)
