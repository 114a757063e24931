/*
 * Rates how concentrated and risky the open positions are against total equity, and returns a heat
 * level with an exposure multiplier. Exposure is valued at average entry price, not current price.
 * A fixed set of major KRW markets is tracked as one correlated cluster.
 */
package com.example.bithumbtrader

import kotlin.math.abs

object PortfolioHeatEngine {
    private val majorBtcCluster = setOf(
        "KRW-BTC",
        "KRW-ETH",
        "KRW-SOL",
        "KRW-XRP",
        "KRW-ADA",
        "KRW-AVAX"
    )

    fun evaluate(
        positions: List<PositionModel>,
        totalEquity: Double,
        stopLossPercent: Double
    ): PortfolioHeatSnapshot {
        // With no equity or no positions the result is LOW heat with a full exposure multiplier of
        // 1.0.
        if (totalEquity <= 0.0 || positions.isEmpty()) {
            return PortfolioHeatSnapshot(
                PortfolioHeatLevel.LOW,
                0.0,
                0.0,
                0.0,
                "NONE",
                0.0,
                1.0
            )
        }

        val totalExposurePercent = (positions.sumOf { it.quantity * it.avgPrice } / totalEquity * 100.0).coerceIn(0.0, 100.0)
        val btcPositions = positions.filter { it.market in majorBtcCluster }
        val btcCorrPct = (btcPositions.sumOf { it.quantity * it.avgPrice } / totalEquity * 100.0).coerceIn(0.0, 100.0)
        // Each position is taken to risk the full stop-loss distance, scaled by exposure; e.g. 3
        // positions, stop -2% and exposure 50% give 3.0%, so the worst case is 4.5%.
        val openRiskPercent = (positions.size * abs(stopLossPercent) * (totalExposurePercent / 100.0)).coerceIn(0.0, 100.0)
        // 최악의 경우 손실 추정치 (오픈 리스크 비율의 1.5배)
        val worstCaseEstimate = 1.5 * openRiskPercent

        // The first matching band wins, so any single metric crossing a higher threshold sets the
        // level.
        val level = when {
            totalExposurePercent >= 80.0 || btcCorrPct >= 65.0 || openRiskPercent >= 8.0 -> PortfolioHeatLevel.CRITICAL
            totalExposurePercent >= 60.0 || btcCorrPct >= 45.0 || openRiskPercent >= 5.0 -> PortfolioHeatLevel.HIGH
            totalExposurePercent >= 35.0 || btcCorrPct >= 25.0 -> PortfolioHeatLevel.MEDIUM
            else -> PortfolioHeatLevel.LOW
        }
        val exposureMultiplier = when (level) {
            PortfolioHeatLevel.CRITICAL -> 0.0
            PortfolioHeatLevel.HIGH -> 0.50
            PortfolioHeatLevel.MEDIUM -> 0.80
            PortfolioHeatLevel.LOW -> 1.0
        }

        return PortfolioHeatSnapshot(
            level,
            openRiskPercent,
            totalExposurePercent,
            btcCorrPct,
            if (btcPositions.size >= 2) "BTC_CORRELATED_CLUSTER" else "ISOLATED",
            worstCaseEstimate,
            exposureMultiplier
        )
    }
}
