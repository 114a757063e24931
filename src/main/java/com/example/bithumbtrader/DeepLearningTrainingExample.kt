/*
 * Holds one timestamped training row: features plus labels matching the five probability outputs
 * and a 5-minute return.
 */
package com.example.bithumbtrader

data class DeepLearningTrainingExample(
    val time: Long,
    val source: LearningDataSource,
    val features: List<Double>,
    val positive5m: Double,
    val positive15m: Double,
    val stopBeforeProfit: Double,
    val reboundAfterPullback: Double,
    val chaseFailure: Double,
    val return5m: Double
)
