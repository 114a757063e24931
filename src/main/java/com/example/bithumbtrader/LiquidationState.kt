/*
 * Five distinct liquidation states, including UNAVAILABLE for when no reading exists.
 */
package com.example.bithumbtrader

enum class LiquidationState {
    LONG_LIQUIDATION,
    SHORT_LIQUIDATION,
    LIQUIDATION_CASCADE,
    NORMAL,
    UNAVAILABLE
}
