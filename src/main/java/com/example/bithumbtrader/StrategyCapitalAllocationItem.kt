/*
 * Plain record of one strategy's target capital share and its reason.
 */
package com.example.bithumbtrader

data class StrategyCapitalAllocationItem(
    val strategy: String,
    val targetPercent: Double,
    val reason: String
)
