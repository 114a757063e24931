/*
 * Holds a total, three outcome counts and a string map, all defaulting to empty.
 */
package com.example.bithumbtrader

data class MissedOpportunityStats(
    val total: Int = 0,
    val goodRejection: Int = 0,
    val missedWin: Int = 0,
    val neutral: Int = 0,
    val byReason: Map<String, String> = emptyMap()
)
