package com.example.bithumbtrader

/** 국면별 Shadow 성과 항목. */
data class RegimePerformanceItem(
    val regime: String,
    val stats: PerformanceStats
)
