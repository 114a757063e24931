package com.example.bithumbtrader

/**
 * Shadow 기본 세트 vs 국면 전략 세트 비교 반환값.
 */
data class RegimeSetShadowComparison(
    val baselineExpectedReturn: Double = 0.0,
    val adaptiveExpectedReturn: Double = 0.0,
    val baselineMdd: Double = 0.0,
    val adaptiveMdd: Double = 0.0,
    val sampleCount: Int = 0,
    val winner: String = "INSUFFICIENT_SAMPLE",
    val reason: String = "국면 세트 Shadow 표본 부족"
)
