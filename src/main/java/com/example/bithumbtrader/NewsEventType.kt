/*
 * Categories that classify what a news event reports, from listings and hacks to regulatory and
 * macro moves, with OTHER as the catch-all.
 */
package com.example.bithumbtrader

enum class NewsEventType {
    LISTING,
    DELISTING,
    SECURITY_INCIDENT,
    HACK,
    REGULATION_POSITIVE,
    REGULATION_NEGATIVE,
    MACRO_POSITIVE,
    MACRO_NEGATIVE,
    NETWORK_UPGRADE,
    NETWORK_FAILURE,
    TOKEN_UNLOCK,
    SUPPLY_CHANGE,
    PARTNERSHIP,
    LEGAL,
    EXCHANGE_NOTICE,
    ETF,
    LIQUIDITY_EVENT,
    STABLECOIN_RISK,
    RUMOR,
    OTHER
}
