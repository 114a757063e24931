package com.example.bithumbtrader

import kotlin.math.abs

/**
 * Stateless. Checks run in fixed priority order, so the first match wins and later causes are
 * never considered for that trade.
 */
object LossRootCauseEngine {

    /**
     * 진단 조건 (위에서부터 순서대로 판정):
     * 1. pnlRate >= 0 -> UNKNOWN (수익 실현)
     * 2. NEWS_EVENT: 뉴스 리스크 활성화 상태
     * 3. CRASH_EVENT: 마켓 레짐이 CRASH이거나 Market Health < 40
     * 4. LIQUIDITY_FAILURE: 유동성 미달 상태
     * 5. EXECUTION_COST_LOSS: 실행 비용이 손실 폭의 70%를 넘고 손실 폭이 1% 이하인 경우
     * 6. BAD_ENTRY: 진입 성숙도가 CHASE_ENTRY 또는 LATE_ENTRY인 경우
     * 7. EARLY_TRAILING: Trailing Stop 청산 후 30분 내 2.0% 초과 또는 60분 내 3.0% 초과 상승한 경우
     * 8. EARLY_STOP: 손절 청산 후 30분 내 2.5% 초과 또는 60분 내 4.0% 초과 회복한 경우
     * 9. REAL_BAD_TRADE: MFE(최대 상승)가 0.5% 미만, MAE(최대 낙폭)이 -2.5% 미만이고 청산 후에도 하락한 경우
     * 10. FALSE_BREAKOUT: MFE가 0.5~1.5%로 미미하고 MAE가 -2.0% 미만으로 깊게 파인 경우
     * 11. REGIME_CHANGE: 마켓 레짐이 STRONG_BEAR, WEAK_BEAR 또는 BEAR인 경우
     * 12. 그 외 -> UNKNOWN (일반 손실)
     */
    fun analyze(
        pnlRate: Double,
        exitReason: String,
        mfePercent: Double,
        maePercent: Double,
        holdingMinutes: Long,
        postExit30mChangeFromExit: Double?,
        postExit60mChangeFromExit: Double?,
        marketRegime: String,
        marketHealthScore: Double,
        newsRiskActive: Boolean,
        liquidityPassed: Boolean,
        executionCostPercent: Double,
        entryMaturity: EntryTimingMaturity = EntryTimingMaturity.GOOD_ENTRY
    ): Pair<LossRootCause, String> {
        // Missing post-exit data becomes 0.0. It then never triggers the early-exit checks and
        // never meets the "still falling" test in check 9.
        val post30 = postExit30mChangeFromExit ?: 0.0
        val post60 = postExit60mChangeFromExit ?: 0.0

        // 1. 수익 거래 또는 본전
        if (pnlRate >= 0.0) {
            return Pair(LossRootCause.UNKNOWN, "수익 실현 종료")
        }

        // 2. 악재 뉴스 (NEWS_EVENT)
        if (newsRiskActive) {
            return Pair(LossRootCause.NEWS_EVENT, "악재 뉴스 발생으로 인한 손실 종료")
        }

        // 3. 급락장 이벤트 (CRASH_EVENT)
        if (marketRegime == "CRASH" || marketHealthScore < 40.0) {
            return Pair(LossRootCause.CRASH_EVENT, "시장 급락(CRASH) 국면 동반 손실")
        }

        // 4. 유동성 부족 (LIQUIDITY_FAILURE)
        if (!liquidityPassed) {
            return Pair(LossRootCause.LIQUIDITY_FAILURE, "유동성 부족/스프레드 확대로 인한 손실")
        }

        // 5. 수수료 및 비용 과다 (EXECUTION_COST_LOSS)
        if (executionCostPercent > abs(pnlRate) * 0.7 && abs(pnlRate) <= 1.0) {
            return Pair(LossRootCause.EXECUTION_COST_LOSS, "수수료·슬리피지·스프레드 비용 과다로 인한 손실")
        }

        // 6. 나쁜 진입 타이밍 (BAD_ENTRY) - 급등 후 꼭대기 매수 (추격 매수 / 막차 탑승)
        if (entryMaturity == EntryTimingMaturity.CHASE_ENTRY || entryMaturity == EntryTimingMaturity.LATE_ENTRY) {
            return Pair(LossRootCause.BAD_ENTRY, "급등 후 꼭대기 추격 매수(Chase/Late Entry)")
        }

        // 7. 조기 트레일링 (EARLY_TRAILING) - 트레일링 청산 후 가격 상승
        if (exitReason.contains("TRAILING") && (post30 > 2.0 || post60 > 3.0)) {
            return Pair(LossRootCause.EARLY_TRAILING, "Trailing Stop이 너무 타이트하여 상승 전 조기 청산")
        }

        // 8. 조기 손절 (EARLY_STOP) - 정상 횡보 구간에서 손절 당하고 회복
        if (exitReason.contains("STOP LOSS") || exitReason.contains("STOP_LOSS")) {
            if (post30 > 2.5 || post60 > 4.0) {
                return Pair(LossRootCause.EARLY_STOP, "정상 변동성 구간에서 조기 손절 후 가격 회복 (Early Stop)")
            }
        }

        // 9. 진짜 불량 거래 (REAL_BAD_TRADE) - 상승 여력 없이 계속 하락함
        if (mfePercent < 0.5 && maePercent < -2.5 && (post30 < 0.0 || post60 < 0.0)) {
            return Pair(LossRootCause.REAL_BAD_TRADE, "진입 후 상승 없이 지속 하락한 진짜 불량 거래")
        }

        // 10. 가짜 돌파 (FALSE_BREAKOUT) - 돌파 실패 후 이탈
        if (mfePercent in 0.5..1.5 && maePercent < -2.0) {
            return Pair(LossRootCause.FALSE_BREAKOUT, "돌파 후 즉시 되돌림 발생(가짜 돌파)")
        }

        // 11. 장세 전환 (REGIME_CHANGE) - 하락장 국면 전환으로 인한 추세 훼손
        val bearRegimes = setOf("STRONG_BEAR", "WEAK_BEAR", "BEAR")
        if (marketRegime in bearRegimes) {
            return Pair(LossRootCause.REGIME_CHANGE, "하락장 국면 전환으로 인한 추세 훼손")
        }

        // 12. 일반 손실 및 알 수 없는 원인
        return Pair(LossRootCause.UNKNOWN, "일반 손실 거래")
    }

    /**
     * 레코드 목록을 요약하여 LossRootCauseSummary 객체 반환
     */
    fun summarize(records: List<LossRootCauseRecordEntity>): LossRootCauseSummary {
        // Empty input yields the all-zero default summary.
        if (records.isEmpty()) return LossRootCauseSummary()

        val totalTrades = records.size
        // pnlRate of exactly 0 is not a loss, matching check 1 of analyze.
        val lossTradesCount = records.count { it.pnlRate < 0.0 }

        // Counts cover all records, including profitable ones tagged UNKNOWN. Example: 10 records
        // with 3 EARLY_STOP gives 30.0 percent.
        val countsMap = records.groupBy { it.rootCause }
            .mapValues { it.value.size }

        val percentagesMap = if (totalTrades > 0) {
            countsMap.mapValues { (_, count) ->
                (count.toDouble() / totalTrades.toDouble()) * 100.0
            }
        } else {
            emptyMap()
        }

        return LossRootCauseSummary(
            totalTrades = totalTrades,
            lossTrades = lossTradesCount,
            causePercentages = percentagesMap,
            causeCounts = countsMap
        )
    }
}
