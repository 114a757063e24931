/*
 * Holds one strategy's percentage weight together with the reason for it.
 */
package com.example.bithumbtrader

data class RegimeStrategyWeight(
    val strategy: String,
    val weightPercent: Double,
    val reason: String
)
