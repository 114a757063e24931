/*
 * Named stages of a trend pullback setup, from NONE to ENTRY_READY.
 */
package com.example.bithumbtrader

enum class PullbackState {
    NONE,
    TREND_DETECTED,
    EXTENDED,
    PULLBACK,
    PULLBACK_STABILIZING,
    REACCELERATION,
    ENTRY_READY
}
