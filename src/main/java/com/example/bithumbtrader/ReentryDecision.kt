/*
 * Result of a reentry check: whether entry is allowed, why, and remaining cooldown.
 */
package com.example.bithumbtrader

data class ReentryDecision(
    val allowed: Boolean,
    val reasonCode: String,
    val detail: String,
    val remainingCooldownMs: Long = 0L,
    val lossStreak: Int = 0
)
