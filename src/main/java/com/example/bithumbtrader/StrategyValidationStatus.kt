package com.example.bithumbtrader

/**
 * Lifecycle stages for a strategy evolution proposal.
 */
enum class StrategyValidationStatus {
    /**
     * Constants follow lifecycle order, so ordinal values follow stage sequence.
     */
    PROPOSED,
    BACKTESTING,
    WALK_FORWARD,
    OUT_OF_SAMPLE,
    STRESS_TEST,
    SHADOW,
    PAPER,
    PROMOTION_CANDIDATE,
    REJECTED
}
