/*
 * Holds the four averaged strategy returns and the name of the best-scoring strategy.
 */
package com.example.bithumbtrader

data class ProfitCounterfactualResult(
    val continueReturn: Double,
    val cautionReturn: Double,
    val defenseReturn: Double,
    val fixedTargetReturn: Double,
    val recommendation: String
)
