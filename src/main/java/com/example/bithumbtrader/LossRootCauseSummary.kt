/*
 * Holds trade totals plus per-cause counts and percentages, all empty by default.
 */
package com.example.bithumbtrader

data class LossRootCauseSummary(
    val totalTrades: Int = 0,
    val lossTrades: Int = 0,
    val causePercentages: Map<String, Double> = emptyMap(),
    val causeCounts: Map<String, Int> = emptyMap()
)
