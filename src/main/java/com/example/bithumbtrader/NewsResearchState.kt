/*
 * Gathers news engine status, recent events, risk, reaction and learning statistics, model labels
 * and drift flags into one immutable snapshot.
 */
package com.example.bithumbtrader

/**
 * Every field has a default, so the no-argument form is the starting state.
 */
data class NewsResearchState(
    val engineStatus: NewsEngineStatus = NewsEngineStatus.OFFLINE,
    val lastCheckAt: Long = 0,
    val lastMessage: String = "뉴스 수집 대기",
    val recentEvents: List<NewsDashboardItem> = emptyList(),
    val risk: NewsRiskState = NewsRiskState(),
    val reactionStats: NewsReactionStats = NewsReactionStats(),
    val learningStats: NewsLearningStats = NewsLearningStats(),
    val modelVersion: String = "AI_NEWS_000",
    val modelStatus: String = "COLLECT",
    val driftWarning: Boolean = false,
    val driftMessage: String = "정상",
    val hypothesis: String = ""
)
