/*
 * Pairs an allowed flag and its reason code and text with a snapshot, a sized order, candidate
 * risk and projected heat.
 */
package com.example.bithumbtrader

data class DynamicPortfolioCapacityDecision(
    val allowed: Boolean,
    val reasonCode: String,
    val reason: String,
    val snapshot: DynamicPortfolioCapacitySnapshot,
    val sizedOrderKrw: Double,
    val candidateRiskKrw: Double,
    val projectedHeatPercent: Double
)
