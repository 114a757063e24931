/*
 * Holds a reason and deltas, and turns them into a bounded copy of TradingSettings.
 */
package com.example.bithumbtrader

data class RecommendationProposal(
    val reason: String,
    val scoreThresholdDelta: Double = 0.0,
    val stopLossDelta: Double = 0.0,
    val takeProfitDelta: Double = 0.0,
    val trailingStopDelta: Double = 0.0,
    val maxPositionsDelta: Int = 0
) {
    /**
     * Each sum is clamped: threshold to 0..100, stop loss to -80..-0.1, take profit and trailing
     * stop to at least 0.1, and positions to 1..50. For example, a stop loss of -0.5 with delta
     * +1.0 becomes -0.1.
     */
    fun apply(settings: TradingSettings): TradingSettings {
        return settings.copy(
            scoreThreshold = (settings.scoreThreshold + scoreThresholdDelta).coerceIn(0.0, 100.0),
            stopLossPercent = (settings.stopLossPercent + stopLossDelta).coerceIn(-80.0, -0.1),
            takeProfitPercent = (settings.takeProfitPercent + takeProfitDelta).coerceAtLeast(0.1),
            trailingStopPercent = (settings.trailingStopPercent + trailingStopDelta).coerceAtLeast(0.1),
            maxPositions = (settings.maxPositions + maxPositionsDelta).coerceIn(1, 50)
        )
    }
}
