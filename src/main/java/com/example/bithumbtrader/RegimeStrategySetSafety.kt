/*
 * Bounds a strategy-set candidate against the base settings, so a set can move each risk parameter
 * only a limited distance from base. The daily loss and consecutive-loss limits always stay at
 * their base values.
 */
package com.example.bithumbtrader

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

object RegimeStrategySetSafety {
    const val MAX_SCORE_RELAXATION = 5.0
    const val MAX_ORDER_MULTIPLIER = 1.1
    const val MIN_ORDER_MULTIPLIER = 0.0

    fun clampCandidate(
        base: TradingSettings,
        candidate: TradingSettings,
    ): TradingSettings {
        // The score threshold may drop at most 5 below base, so base 70 with a candidate of 62
        // becomes 65; maxPositions may grow by at most one.
        val minScore = (base.scoreThreshold - MAX_SCORE_RELAXATION).coerceAtLeast(0.0)
        val maxPositions = (base.maxPositions + 1).coerceAtMost(50)
        // Bounds depend on base, so base needs stopLossPercent at or below -0.1 and a take-profit
        // and trailing stop of at least 0.1, or coerceIn throws. A stop looser than base, such as
        // -4.5 against -3, returns to -3.
        return candidate.copy(
            scoreThreshold = candidate.scoreThreshold.coerceIn(minScore, 100.0),
            aiMinScore = candidate.aiMinScore.coerceIn(0.0, 100.0),
            stopLossPercent = candidate.stopLossPercent.coerceIn(base.stopLossPercent, -0.1),
            takeProfitPercent = candidate.takeProfitPercent.coerceIn(0.1, maxOf(base.takeProfitPercent * 1.25, base.takeProfitPercent)),
            trailingStopPercent = candidate.trailingStopPercent.coerceIn(0.1, maxOf(base.trailingStopPercent * 1.25, base.trailingStopPercent)),
            maxPositions = candidate.maxPositions.coerceIn(1, maxPositions),
            maxOrderPercent = candidate.maxOrderPercent.coerceIn(0.0, base.maxOrderPercent * MAX_ORDER_MULTIPLIER),
            maxAssetPercentPerCoin = candidate.maxAssetPercentPerCoin.coerceIn(0.0, base.maxAssetPercentPerCoin * MAX_ORDER_MULTIPLIER),
            dailyMaxLossPercent = base.dailyMaxLossPercent,
            maxConsecutiveLosses = base.maxConsecutiveLosses,
            chaseRejectScore = candidate.chaseRejectScore.coerceIn(50.0, 100.0),
            minimumEntryTimingScore = candidate.minimumEntryTimingScore.coerceIn(0.0, 100.0),
        )
    }
}
