/*
 * Snapshot of one recommendation's progress: stage, reason, proposal, baseline stats, optional
 * backtest and paper-trial stats, and trial sample counts, which require the engine's validation
 * minimum by default.
 */
package com.example.bithumbtrader

data class RecommendationRuntimeState(
    val id: String,
    val stage: RecommendationStage,
    val reason: String,
    val proposal: RecommendationProposal,
    val baseline: PerformanceStats,
    val backtest: PerformanceStats? = null,
    val paperTrial: PerformanceStats? = null,
    val trialStartedAt: Long = 0L,
    val trialSamplesRequired: Int = StrategyRecommendationEngine.MIN_VALIDATION_SAMPLES,
    val trialSamplesCollected: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
