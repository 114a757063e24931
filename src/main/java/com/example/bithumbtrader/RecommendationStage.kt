/*
 * Stages a recommendation can reach, with separate rejections after backtest, paper trial and live
 * validation.
 */
package com.example.bithumbtrader

enum class RecommendationStage {
    NONE,
    BACKTESTING,
    BACKTEST_REJECTED,
    PAPER_TRIAL,
    PAPER_TRIAL_REJECTED,
    AWAITING_LIVE_VALIDATION,
    LIVE_VALIDATION_REJECTED,
    OTA_READY
}
