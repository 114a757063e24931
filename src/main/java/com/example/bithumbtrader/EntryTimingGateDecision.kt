/*
 * Entry timing check outcome: permission, optional wait status, and a reason.
 */
package com.example.bithumbtrader

data class EntryTimingGateDecision(
    val allowed: Boolean,
    val waitStatus: CandidateStatus? = null,
    val reason: String = "ENTRY_TIMING_PASS"
)
