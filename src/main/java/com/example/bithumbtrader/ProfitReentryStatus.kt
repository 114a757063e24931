/*
 * Nine statuses for profit re-entry; ordinals and compareTo follow declaration order.
 */
package com.example.bithumbtrader

enum class ProfitReentryStatus {
    NONE,
    PROFIT_EXIT_COOLDOWN,
    WAIT_NEW_SETUP,
    WAIT_PULLBACK,
    WAIT_STABILIZATION,
    WAIT_REACCELERATION,
    REENTRY_READY,
    REENTRY_REJECTED_CHASE,
    BLOCKED_UNTIL_NEW_WAVE
}
