/*
 * An immutable result of one scalping entry evaluation, holding scores, states, expected moves per
 * horizon and diagnostic flags. Later fields default to a fixed breakdown, GOOD data status, no
 * gaps and a reliable short edge.
 */
package com.example.bithumbtrader

data class ScalpingExecutionDecision(
    val executionScore: Double,
    val executionConfidence: Double,
    val state: ScalpingExecutionState,
    val marketState: ScalpingMarketState,
    val momentumState: MicroMomentumState,
    val volatilityRegime: MicroVolatilityRegime,
    val shortNetEdge: Double,
    val expectedMove30s: Double,
    val expectedMove1m: Double,
    val expectedMove3m: Double,
    val expectedMove5m: Double,
    val recommendedHorizonSeconds: Int,
    val orderbookStable: Boolean,
    val reasonCodes: List<String>,
    val entryWindowOpen: Boolean,
    val priceMovedAway: Boolean,
    val shortEdgeBreakdown: ShortEdgeCostBreakdown = ShortEdgeCostBreakdown(
        0.0,
        0.0,
        0.0,
        0.0,
        0.0,
        1.0,
        0.0,
        0.0,
        0.0
    ),
    val executionDataStatus: ExecutionDataStatus = ExecutionDataStatus.GOOD,
    val executionDataGaps: List<String> = emptyList(),
    val shortEdgeReliable: Boolean = true
) {
    /**
     * All three conditions must hold. For example, ENTER_NOW with an open window but
     * shortEdgeReliable false gives false.
     */
    val allowed: Boolean
        get() = state == ScalpingExecutionState.ENTER_NOW && entryWindowOpen && shortEdgeReliable
}
