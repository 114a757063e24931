/*
 * Five volatility levels declared from CALM to CHAOTIC; ordinals follow this order.
 */
package com.example.bithumbtrader

enum class MicroVolatilityRegime {
    CALM,
    NORMAL,
    ACTIVE,
    EXTREME,
    CHAOTIC
}
