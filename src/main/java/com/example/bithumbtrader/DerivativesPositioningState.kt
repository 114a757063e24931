/*
 * Lists eleven derivatives positioning labels, including NEUTRAL, CHAOTIC and DATA_UNAVAILABLE.
 */
package com.example.bithumbtrader

enum class DerivativesPositioningState {
    HEALTHY_LONG,
    EARLY_LONG_BUILDUP,
    CROWDED_LONG,
    LONG_SQUEEZE_RISK,
    HEALTHY_SHORT,
    EARLY_SHORT_BUILDUP,
    CROWDED_SHORT,
    SHORT_SQUEEZE_POTENTIAL,
    NEUTRAL,
    CHAOTIC,
    DATA_UNAVAILABLE
}
