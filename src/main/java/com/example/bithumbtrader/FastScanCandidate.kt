package com.example.bithumbtrader

// Fast Scan 후보. 정밀 분석 대상 선별에 쓰인다.
data class FastScanCandidate(
    val market: String,
    val fastScore: Double,
    val priority: Int,
    val detectedAt: Long = 0L
)
