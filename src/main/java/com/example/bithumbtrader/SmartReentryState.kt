/*
 * Keeps the reentry state of a single market in one immutable record, and as a data class it
 * offers copy() to produce a changed state.
 */
package com.example.bithumbtrader

/**
 * Only market lacks a default, so a fresh state starts at status NONE and SAME_WAVE with no
 * anchor, no cooldown, sameWaveProbability 1.0 and newWaveConfidence 0.0.
 */
data class SmartReentryState(
    val market: String,
    val status: ProfitReentryStatus = ProfitReentryStatus.NONE,
    val waveState: NewWaveState = NewWaveState.SAME_WAVE,
    val anchor: ProfitExitAnchor? = null,
    val cooldownUntil: Long = 0L,
    val scoreResetObserved: Boolean = false,
    val newSignalValid: Boolean = false,
    val lastSignalId: String = "",
    val lastSignalTime: Long = 0L,
    val reentryQualityScore: Double = 0.0,
    val sameWaveProbability: Double = 1.0,
    val newWaveConfidence: Double = 0.0,
    val marketSessionRealizedProfit: Double = 0.0,
    val recentCycleProfit: Double = 0.0,
    val reentryRiskAmount: Double = 0.0,
    val profitGivenBackAmount: Double = 0.0,
    val reentryLossChain: Int = 0,
    val wasReentry: Boolean = false,
    val roundTrips: Int = 0,
    val fees: Double = 0.0,
    val slippage: Double = 0.0
)
