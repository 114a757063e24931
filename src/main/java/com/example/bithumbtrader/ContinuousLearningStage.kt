/*
 * Records a finished training round in the continuous-learning state: a promoted challenger moves
 * the loop to SHADOW_TESTING, and otherwise it stays in COLLECTING with the champion kept.
 */
package com.example.bithumbtrader

internal fun TradingRepository.setContinuousLearningStage(
    promotion: Boolean,
    artifact: DeepLearningArtifact,
    oosRows: List<AiTrainingSampleEntity>,
    now: Long,
    metrics: LearningMetrics,
    gate: LearningModelStatus
) {
    // The next training time adds the interval in minutes converted to milliseconds, so 30 minutes
    // gives now + 1,800,000; the replay count is the number of out-of-sample rows.
    _state.value = _state.value.copy(
        continuousLearning = _state.value.continuousLearning.copy(
            stage = if (promotion) LearningLoopStage.SHADOW_TESTING else LearningLoopStage.COLLECTING,
            challengerVersion = artifact.modelVersion,
            replaySamples = oosRows.size,
            lastTrainingAt = now,
            nextTrainingAt = now + (settings.continuousLearningIntervalMinutes * 60_000L),
            lastMetrics = metrics,
            modelStatus = gate,
            statusMessage = if (promotion) {
                "OOS 통과 Challenger — Shadow 검증 대기"
            } else {
                "OOS/성과 기준 미달 — Champion 유지"
            }
        )
    )
}
