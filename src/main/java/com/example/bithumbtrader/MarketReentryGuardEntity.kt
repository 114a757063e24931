package com.example.bithumbtrader

/**
 * Flat copy of MarketReentryState with status held as a String.
 */
data class MarketReentryGuardEntity(
    val market: String,
    val lossStreak: Int,
    val cooldownUntil: Long,
    val status: String,
    val lastExitReason: String,
    val exitScore: Double,
    val exitTime: Long,
    val signalResetRequired: Boolean,
    val scoreResetObserved: Boolean
)
