/*
 * Result of one gate check: edges, cost, confidence, sample count and reason.
 */
package com.example.bithumbtrader

data class NetEdgeDecision(
    val allowed: Boolean,
    val grossExpectedEdge: Double,
    val expectedExecutionCost: Double,
    val netExpectedEdge: Double,
    val confidence: Double,
    val sampleCount: Int,
    val reason: String
)
