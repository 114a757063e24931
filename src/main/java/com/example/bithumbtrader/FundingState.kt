/*
 * Six graded states, declared so that their ordinal runs from strong negative through neutral to
 * extreme.
 */
package com.example.bithumbtrader

enum class FundingState {
    STRONG_NEGATIVE,
    NEGATIVE,
    NEUTRAL,
    POSITIVE,
    STRONG_POSITIVE,
    EXTREME
}
