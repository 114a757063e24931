/*
 * Holds one policy's result, as built by ReentryShadowEngine.compare.
 */
package com.example.bithumbtrader

data class ReentryShadowMetrics(
    val policy: ReentryShadowPolicy,
    val trades: Int,
    val winRate: Double,
    val profitFactor: Double,
    val expectancy: Double,
    val mdd: Double,
    val netReturn: Double
)
