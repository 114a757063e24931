/*
 * ReentryShadowEngine maps each policy to an entry delay, and NO_REENTRY to no trades.
 */
package com.example.bithumbtrader

enum class ReentryShadowPolicy {
    IMMEDIATE_REENTRY,
    TIME_COOLDOWN_ONLY,
    WAIT_PULLBACK,
    WAIT_REACCELERATION,
    NEW_WAVE_ONLY,
    NO_REENTRY
}
