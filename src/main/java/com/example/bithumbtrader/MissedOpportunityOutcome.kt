/*
 * Lists the states of a missed opportunity; classify never returns PENDING.
 */
package com.example.bithumbtrader

enum class MissedOpportunityOutcome {
    PENDING, GOOD_REJECTION, MISSED_WIN, NEUTRAL
}
