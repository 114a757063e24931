/*
 * Holds the final balance of each sizing rule from one counterfactual run, plus the winning rule's
 * name or "EQUAL".
 */
package com.example.bithumbtrader

data class CounterfactualCapitalLabResult(
    val fixedCapitalFinal: Double,
    val fullCompoundFinal: Double,
    val adaptiveCompoundFinal: Double,
    val conservativeCompoundFinal: Double,
    val autonomousGrowthFinal: Double,
    val bestStrategy: String
)
