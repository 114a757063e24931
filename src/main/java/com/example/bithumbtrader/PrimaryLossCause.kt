/*
 * Names the categories a trading loss can be blamed on, covering price, fees, slippage, exits,
 * entries and overtrading, with OTHER and NONE as fallbacks.
 */
package com.example.bithumbtrader

enum class PrimaryLossCause {
    PRICE_LOSS,
    BUY_FEE,
    SELL_FEE,
    BUY_SLIPPAGE,
    SELL_SLIPPAGE,
    SPREAD_COST,
    MARKET_IMPACT,
    STOP_LOSS_LOSS,
    TRAILING_EXIT_LOSS,
    EARLY_EXIT_OPPORTUNITY_LOSS,
    REENTRY_LOSS,
    SHORT_HOLD_LOSS,
    DUPLICATE_ENTRY_LOSS,
    OVERTRADING_COST,
    LATE_ENTRY_LOSS,
    BAD_SIGNAL_LOSS,
    BAD_TIMING_LOSS,
    FEE_DRAG_LOSS,
    LIQUIDITY_LOSS,
    CHASE_ENTRY_LOSS,
    OTHER,
    NONE
}
