/*
 * Puts the learning loop back in COLLECTING after a training exception, showing its message, or
 * "unknown" when it has none.
 */
package com.example.bithumbtrader

internal fun TradingRepository.setContinuousLearningFailure(e: Exception) {
    _state.value = _state.value.copy(
        continuousLearning = _state.value.continuousLearning.copy(
            stage = LearningLoopStage.COLLECTING,
            statusMessage = "학습 실패 — 기존 Strategy/Paper 유지: ${e.message ?: "unknown"}"
        )
    )
}
