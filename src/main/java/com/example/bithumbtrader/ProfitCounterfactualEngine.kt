/*
 * Averages each strategy's list of returns and recommends the strategy with the highest average.
 */
package com.example.bithumbtrader

object ProfitCounterfactualEngine {
    /**
     * Empty lists score 0.0 instead of NaN, so a strategy with no returns can still win against
     * strategies with negative averages.
     */
    private fun averageOrZero(values: List<Double>) = if (values.isEmpty()) 0.0 else values.average()
    fun compare(
        continueReturns: List<Double>,
        cautionReturns: List<Double>,
        defenseReturns: List<Double>,
        fixedTargetReturns: List<Double>
    ): ProfitCounterfactualResult {
        val scores = listOf(
            averageOrZero(continueReturns),
            averageOrZero(cautionReturns),
            averageOrZero(defenseReturns),
            averageOrZero(fixedTargetReturns)
        )
        // Names line up with scores by index, and on a tie maxByOrNull keeps the first strategy in
        // this order.
        val names = listOf("CONTINUE", "CAUTION", "DEFENSE", "FIXED_3_PERCENT_STOP")
        return ProfitCounterfactualResult(
            scores[0],
            scores[1],
            scores[2],
            scores[3],
            names[scores.indices.maxByOrNull { scores[it] } ?: 0]
        )
    }
}
