package com.example.bithumbtrader

/** 국면별 전략 파라미터 세트. */
data class RegimeStrategyParameterSet(
    val setId: String,
    val regime: MarketRegime,
    val displayName: String,
    val scoreThresholdDelta: Double = 0.0,
    val aiMinScoreDelta: Double = 0.0,
    // 손절폭축소
    val stopLossTightenFactor: Double = 1.0,
    // 익절확장
    val takeProfitFactor: Double = 1.0,
    val trailingStopFactor: Double = 1.0,
    val maxPositionsDelta: Int = 0,
    val orderSizeMultiplier: Double = 1.0,
    val chaseRejectScoreDelta: Double = 0.0,
    val minimumEntryTimingScoreDelta: Double = 0.0,
    val noNewEntries: Boolean = false,
    val description: String = ""
)
