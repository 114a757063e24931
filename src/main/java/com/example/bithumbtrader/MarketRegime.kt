/*
 * Ten market regime labels; declaration order sets each constant's ordinal.
 */
package com.example.bithumbtrader

enum class MarketRegime {
    STRONG_BULL,
    BULL,
    SIDEWAYS,
    HIGH_VOLATILITY,
    WEAK_BEAR,
    STRONG_BEAR,
    CRASH,
    RECOVERY,
    BEAR,
    UNKNOWN
}
