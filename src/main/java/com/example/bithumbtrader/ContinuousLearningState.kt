/*
 * Immutable snapshot of a continuous-learning loop, holding its stage, champion and challenger
 * versions, sample counts by source, training times, drift verdict, metrics and model status; the
 * defaults describe a fresh loop that is still collecting data and has no challenger.
 */
package com.example.bithumbtrader

data class ContinuousLearningState(
    val stage: LearningLoopStage = LearningLoopStage.COLLECTING,
    val championVersion: String = "CURRENT_STRATEGY",
    val challengerVersion: String = "-",
    val historicalSamples: Int = 0,
    val paperSamples: Int = 0,
    val liveSamples: Int = 0,
    val hardExamples: Int = 0,
    val replaySamples: Int = 0,
    val lastTrainingAt: Long = 0L,
    val nextTrainingAt: Long = 0L,
    val drift: LearningDriftState = LearningDriftState.UNKNOWN,
    val driftReason: String = "데이터 수집 중",
    val lastMetrics: LearningMetrics = LearningMetrics(),
    val modelStatus: LearningModelStatus = LearningModelStatus.SHADOW,
    val lastHypothesis: String = "",
    val statusMessage: String = "Historical/Paper 데이터 수집 중"
)
