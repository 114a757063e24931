/*
 * Immutable value grouping a heat level with open-risk, exposure, correlated-cluster and
 * worst-case-loss percentages and a multiplier.
 */
package com.example.bithumbtrader

data class PortfolioHeatSnapshot(
    val level: PortfolioHeatLevel,
    val totalOpenRiskPercent: Double,
    val portfolioExposurePercent: Double,
    val correlatedExposurePercent: Double,
    val clusterName: String,
    val worstCaseLossPercent: Double,
    val multiplier: Double
)
