/*
 * Holds the percent parts of one buy-and-sell cycle's cost, totalled before and after a safety
 * margin; each fee flag is true only when its fee percent is positive.
 */
package com.example.bithumbtrader

data class RoundTripCostBreakdown(
    val buyFeePercent: Double,
    val sellFeePercent: Double,
    val buySlippagePercent: Double,
    val sellSlippagePercent: Double,
    val spreadPercent: Double,
    val marketImpactPercent: Double,
    val safetyMargin: Double,
    val totalCostBeforeMarginPercent: Double,
    val expectedRoundTripCostPercent: Double
) {
    val buyFeeIncluded: Boolean get() = buyFeePercent > 0.0
    val sellFeeIncluded: Boolean get() = sellFeePercent > 0.0
}
