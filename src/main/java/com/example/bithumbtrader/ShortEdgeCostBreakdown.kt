/*
 * Holds a gross expected move, the fee, spread, slippage and impact costs taken from it, a safety
 * multiplier and the resulting edge, and renders them as one text line.
 */
package com.example.bithumbtrader

data class ShortEdgeCostBreakdown(
    val grossExpectedMovePercent: Double, val feePercent: Double,
    val spreadPercent: Double, val slippagePercent: Double,
    val marketImpactPercent: Double, val safetyMargin: Double,
    val totalCostBeforeMargin: Double, val totalCostAfterMargin: Double,
    val finalShortEdgePercent: Double,
) {
    /**
     * Every value prints to two decimals, so 1.234 shows as 1.23; the two total-cost fields are
     * not in the text.
     */
    fun format() = "Gross %.2f%% - Fee %.2f%% - Spread %.2f%% - Slip %.2f%% - Impact %.2f%% × Safety %.2f = ShortEdge %.2f%%"
        .format(grossExpectedMovePercent, feePercent, spreadPercent, slippagePercent,
            marketImpactPercent, safetyMargin, finalShortEdgePercent)
}
