package com.example.bithumbtrader

/**
 * Read-only comparison of [heldMarket] vs [candidateMarket].
 */
data class OpportunityDecision(
    val heldMarket: String,
    val candidateMarket: String?,
    val keepScore: Double,
    val rotateScore: Double,
    val doNothingScore: Double,
    val action: OpportunityAction,
    val reason: String,
    val computedAt: Long = System.currentTimeMillis(),
)
