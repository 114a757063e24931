package com.example.bithumbtrader

/**
 * 스마트 재진입 판단 결과
 */
data class SmartReentryDecision(
    val allowed: Boolean,
    val status: ProfitReentryStatus,
    val waveState: NewWaveState,
    val qualityScore: Double,
    val sameWaveProbability: Double,
    val newWaveConfidence: Double,
    val reasonCodes: List<String>,
    val nextState: SmartReentryState
)
