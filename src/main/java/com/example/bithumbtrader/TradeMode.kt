package com.example.bithumbtrader

/**
 * Trading mode. The names are the mode strings stored in the database ("PAPER", "LIVE").
 */
enum class TradeMode {
    PAPER,
    LIVE
}
