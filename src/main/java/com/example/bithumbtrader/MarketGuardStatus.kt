/*
 * Four guard states a market can be in, NORMAL through TEMP_BLOCKED.
 */
package com.example.bithumbtrader

enum class MarketGuardStatus { NORMAL, COOLDOWN, EXTENDED_COOLDOWN, TEMP_BLOCKED }
