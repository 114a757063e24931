package com.example.bithumbtrader

/**
 * 챔피언/챌린저 청산 정책 상태.
 */
data class ExitChampionChallengerState(
    val champion: String = "CURRENT_EXIT",
    val challenger: String = "-",
    val status: String = "RESEARCH",
    val championExpectancy: Double = 0.0,
    val challengerExpectancy: Double = 0.0,
    val sampleCount: Int = 0,
    val reason: String = "표본 부족 — 정책 자동변경 금지 (INSUFFICIENT_SAMPLE)"
)
