/*
 * Named status stages for a learning model, ending with PROMOTION_CANDIDATE and REJECTED.
 */
package com.example.bithumbtrader

enum class LearningModelStatus {
    PROPOSED,
    BACKTESTING,
    WALK_FORWARD,
    OOS,
    REPLAY,
    SHADOW,
    PAPER_CANDIDATE,
    PAPER_TESTING,
    PROMOTION_CANDIDATE,
    REJECTED
}
