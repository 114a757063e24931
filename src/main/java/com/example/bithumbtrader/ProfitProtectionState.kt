/*
 * Five profit-protection states; ordinals and compareTo follow declaration order.
 */
package com.example.bithumbtrader

enum class ProfitProtectionState {
    NORMAL,
    PROFIT_RUNNING,
    PROFIT_CAUTION,
    PROFIT_DEFENSE,
    PROFIT_LOCKED
}
