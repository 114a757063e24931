package com.example.bithumbtrader

/** 국면 기반 전략 세트 선택 결과. 선택 근거 문자열 포함. */
data class RegimeSelectorResult(
    val regime: MarketRegime,
    val confidence: Double,
    val noTrade: Boolean,
    val weights: List<RegimeStrategyWeight>,
    val reason: String
)
