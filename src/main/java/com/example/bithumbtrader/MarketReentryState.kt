/*
 * Per-market reentry guard state; defaults describe a NORMAL market with no losses, cooldown or
 * pending signal reset.
 */
package com.example.bithumbtrader

data class MarketReentryState(
    val market: String,
    val lossStreak: Int = 0,
    val cooldownUntil: Long = 0L,
    val status: MarketGuardStatus = MarketGuardStatus.NORMAL,
    val lastExitReason: String = "",
    val exitScore: Double = 0.0,
    val exitTime: Long = 0L,
    val signalResetRequired: Boolean = false,
    val scoreResetObserved: Boolean = false
)
