/*
 * The alternative exit rules CounterfactualExitSimulator can replay; values without a branch there
 * return the actual result.
 */
package com.example.bithumbtrader

enum class CounterfactualExitType {
    CURRENT_EXIT,
    STOP_MINUS_2_5,
    STOP_MINUS_3_0,
    STOP_MINUS_4_0,
    ATR_STOP,
    VOLATILITY_ADAPTIVE_STOP,
    CURRENT_TRAILING,
    WIDER_TRAILING,
    ATR_TRAILING,
    SCORE_DROP_EXIT,
    TIME_30M,
    TIME_60M,
    REGIME_EXIT,
    NO_EARLY_STOP_SHADOW
}
