/*
 * Result of risk evaluation, whose defaults describe the LOW, unblocked state.
 */
package com.example.bithumbtrader

data class NewsRiskState(
    val level: NewsRiskLevel = NewsRiskLevel.LOW,
    val newEntryBlocked: Boolean = false,
    val message: String = "뉴스 위험 없음",
    val criticalEventCount: Int = 0
)
