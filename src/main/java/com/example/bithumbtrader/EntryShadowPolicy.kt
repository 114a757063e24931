/*
 * Entry policies compare replays, each mapped to a 0-3 minute offset.
 */
package com.example.bithumbtrader

enum class EntryShadowPolicy {
    CURRENT_ENTRY,
    CHASE_FILTERED,
    WAIT_1M,
    WAIT_3M,
    PULLBACK,
    RETEST
}
