/*
 * Maps a price path's best and worst returns to an outcome label.
 */
package com.example.bithumbtrader

object MissedOpportunityEngine {
    /**
     * The win check runs first, so a max of 3.5 with a min of -4.0 gives MISSED_WIN.
     */
    fun classify(maxReturnPercent: Double, minReturnPercent: Double): MissedOpportunityOutcome = when {
        maxReturnPercent >= 3.0 -> MissedOpportunityOutcome.MISSED_WIN
        minReturnPercent <= -2.5 -> MissedOpportunityOutcome.GOOD_REJECTION
        else -> MissedOpportunityOutcome.NEUTRAL
    }
}
