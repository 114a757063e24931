/*
 * Declares seven market-state constants with no fields or methods; ordinal follows declaration
 * order.
 */
package com.example.bithumbtrader

enum class ScalpingMarketState {
    SCALP_READY,
    WATCH,
    WAIT,
    CHASE,
    EXHAUSTED,
    TOXIC,
    COOLDOWN
}
