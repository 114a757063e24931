package com.example.bithumbtrader

import java.util.UUID

/**
 * One simulated outcome per trade and strategy. The id is random unless supplied.
 */
data class CounterfactualExitSnapshotEntity(
    val id: String = UUID.randomUUID().toString(),
    val tradeId: String,
    val strategyType: String,
    val simulatedPnlRate: Double,
    val simulatedExitReason: String,
    val simulatedHoldingMinutes: Long,
    val capturedAt: Long
)
