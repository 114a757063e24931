/*
 * Turns news events into one risk state by checking rules from most to least severe and returning
 * at the first match. With no match, the LOW default is returned.
 */
package com.example.bithumbtrader

object NewsRiskEngine {
    private val critical = setOf(NewsEventType.HACK, NewsEventType.SECURITY_INCIDENT,
        NewsEventType.DELISTING, NewsEventType.STABLECOIN_RISK, NewsEventType.NETWORK_FAILURE)
    fun evaluate(events: List<NewsEventModel>): NewsRiskState {
        val criticalEvents = events.count { it.eventType in critical && it.status == NewsEventStatus.CONFIRMED && it.impactScore >= 70 }
        if (criticalEvents > 0) return NewsRiskState(NewsRiskLevel.CRITICAL, true, "확인된 중대 뉴스 ${criticalEvents}건 — 신규 진입 차단", criticalEvents)
        // Reached only when no confirmed critical event exists. Two negative items with impact 80
        // give HIGH; one gives MEDIUM without blocking.
        val high = events.count { it.impactScore >= 70 && it.sentiment < 0 && it.status != NewsEventStatus.DUPLICATE }
        if (high >= 2) return NewsRiskState(NewsRiskLevel.HIGH, true, "고위험 악재 ${high}건 — 신규 진입 보류 추천")
        if (high == 1) return NewsRiskState(NewsRiskLevel.MEDIUM, message = "고위험 뉴스 1건 — 포지션 점검 추천")
        return NewsRiskState()
    }
}
