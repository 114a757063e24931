/*
 * Scans recent log messages and the dashboard state for four warning conditions. Each condition
 * that trips adds one Korean alert string, so the result has at most four entries. An empty list
 * means nothing tripped.
 */
package com.example.bithumbtrader

object AnomalyDetector {
    const val REPEATED_FAILURE_THRESHOLD = 3

    fun detect(
        recentMessages: List<String>,
        state: DashboardState
    ): List<String> {
        val anomalies = mutableListOf<String>()

        // 1. 주문 실패 3회 이상 반복
        val failureCount = recentMessages.count { msg ->
            msg.contains("PAPER BUY 실패") || msg.contains("PAPER SELL 실패") || msg.contains("킬 스위치 청산 실패")
        }
        // This counts matching messages, not failure events, so a message that matches several
        // phrases still counts once.
        if (failureCount >= REPEATED_FAILURE_THRESHOLD) {
            anomalies.add("최근 주문 실패 ${failureCount}건 반복 감지 — 잔액/최소주문금액/네트워크 상태 점검 필요")
        }

        // 2. OTA 실패 반복
        val otaFailureCount = recentMessages.count { msg ->
            msg.contains("OTA 실패") || msg.contains("OTA 실패/롤백")
        }
        // OTA failures use the same threshold of three as order failures.
        if (otaFailureCount >= REPEATED_FAILURE_THRESHOLD) {
            anomalies.add("OTA 갱신 실패 ${otaFailureCount}건 반복 감지 — 서버 연결 상태 점검 필요")
        }

        // 3. API 연결 오류 지속
        if (state.apiStatus == ConnectionStatus.ERROR) {
            anomalies.add("API 연결 오류 상태 지속 중")
        }

        // 4. 시세 갱신 3배 이상 지연
        if (state.lastTickerAt > 0L) {
            // This only runs once a ticker time has been recorded as nonzero. The elapsed value is
            // wall-clock milliseconds since that time.
            val elapsed = System.currentTimeMillis() - state.lastTickerAt
            // For example, a staleTickerMillis of 5000 alerts after more than 15000 ms, and the
            // message shows 15 seconds because of integer division.
            if (elapsed > state.settings.staleTickerMillis * 3) {
                anomalies.add("시세 갱신이 기준 시간의 3배 이상 지연됨 (${state.settings.staleTickerMillis * 3 / 1000}초)")
            }
        }

        return anomalies
    }
}
