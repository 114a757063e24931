/*
 * Stateless helpers that grade an entry decision for later auditing. They compute the
 * short-horizon edge left after trading costs, compare the general and short edges, sort entry
 * timing and signal speed into buckets, and turn a scalp state plus reason codes into a Korean
 * summary line. They also label liquidity figures, tell a live candle from a closed one, classify
 * what happened after a reject or an entry, and list the runtime thresholds as text. No function
 * keeps state, and horizonConflict returns the value that decisionSummary takes as a parameter.
 */
package com.example.bithumbtrader

import java.util.Locale

/**
 * 진입 타이밍/추격 위험 감사용 보조 함수.
 */
object EntryUrgencyAudit {

    /**
     * Gross is the largest of the four horizon moves, and a negative spread is clamped to zero.
     * The summed cost is scaled by the safety margin, floored at 1. Example: moves 0.2, 0.6, 0.4
     * and 0.1 with fee 0.08, spread 0.05, slippage 0.03, impact 0.02 and margin 1.5 give gross
     * 0.6, cost 0.18, cost after safety 0.27 and net 0.33. The result stores the raw safetyMargin,
     * not the floored one.
     */
    fun shortEdgeBreakdown(
        expectedMove30s: Double,
        expectedMove1m: Double,
        expectedMove3m: Double,
        expectedMove5m: Double,
        feePercent: Double,
        spreadPercent: Double,
        slippagePercent: Double,
        marketImpactPercent: Double,
        safetyMargin: Double,
    ): ShortEdgeCostBreakdown {
        val gross = maxOf(expectedMove30s, expectedMove1m, expectedMove3m, expectedMove5m)
        val costBeforeSafety = feePercent + spreadPercent.coerceAtLeast(0.0) +
            slippagePercent + marketImpactPercent
        val costAfterSafety = costBeforeSafety * safetyMargin.coerceAtLeast(1.0)
        return ShortEdgeCostBreakdown(
            gross,
            feePercent,
            spreadPercent.coerceAtLeast(0.0),
            slippagePercent,
            marketImpactPercent,
            safetyMargin,
            costBeforeSafety,
            costAfterSafety,
            gross - costAfterSafety,
        )
    }

    fun horizonConflict(
        generalNetEdgePercent: Double,
        shortEdgePercent: Double,
    ): HorizonConflictState {
        // Any non-finite input returns DATA_INSUFFICIENT before a threshold is tested.
        if (generalNetEdgePercent.isInfinite() || generalNetEdgePercent.isNaN() ||
            shortEdgePercent.isInfinite() || shortEdgePercent.isNaN()
        ) {
            return HorizonConflictState.DATA_INSUFFICIENT
        }
        // Branches are tried in order, so the two conflict cases win over both-positive and
        // both-negative. General 0.5 with short -0.1 is a conflict. General 0.2 with short -0.1
        // matches nothing and gives NONE, and so does general -0.1 with short 0.1, since 0.1 is
        // not above 0.15.
        return when {
            generalNetEdgePercent > 0.35 && shortEdgePercent < 0.0 ->
                HorizonConflictState.LONGER_TERM_POSITIVE_SHORT_NEGATIVE
            generalNetEdgePercent < 0.0 && shortEdgePercent > 0.15 ->
                HorizonConflictState.LONGER_TERM_NEGATIVE_SHORT_POSITIVE
            generalNetEdgePercent > 0.0 && shortEdgePercent > 0.0 ->
                HorizonConflictState.BOTH_POSITIVE
            generalNetEdgePercent <= 0.0 && shortEdgePercent <= 0.0 ->
                HorizonConflictState.BOTH_NEGATIVE
            else -> HorizonConflictState.NONE
        }
    }

    fun entryQualityFromExisting(
        chaseScore: Double,
        entryTimingScore: Double,
        classification: String,
        preEntry5mReturn: Double,
    ): EntryUrgencyClass {
        // The first match wins, from the most severe bucket down, so a chase signal overrides a
        // high timing score. INSUFFICIENT_DATA applies only when both scores are at or below zero
        // and nothing earlier matched. Example: timing 75, chase 40 and 5m return 1.8 miss
        // EARLY_GOOD because 1.8 is not below 1.5, and land in GOOD_ENTRY.
        return when {
            classification == "EXTREME_CHASE" || chaseScore >= 90.0 ->
                EntryUrgencyClass.EXTREME_CHASE_ENTRY
            classification == "CHASE" || chaseScore >= 80.0 ||
                preEntry5mReturn >= 4.0 -> EntryUrgencyClass.CHASE_ENTRY
            classification == "LATE" || classification == "SLIGHTLY_LATE" ||
                preEntry5mReturn >= 2.0 -> EntryUrgencyClass.LATE_ENTRY
            entryTimingScore >= 70.0 && chaseScore < 50.0 && preEntry5mReturn < 1.5 ->
                EntryUrgencyClass.EARLY_GOOD_ENTRY
            entryTimingScore >= 55.0 && chaseScore < 65.0 ->
                EntryUrgencyClass.GOOD_ENTRY
            entryTimingScore <= 0.0 && chaseScore <= 0.0 ->
                EntryUrgencyClass.INSUFFICIENT_DATA
            else -> EntryUrgencyClass.NORMAL_ENTRY
        }
    }

    fun speedDiagnosis(
        signalLagMs: Long,
        priceMoveStartTime: Long,
        scoreCrossTime: Long,
        buyTime: Long,
    ): EntrySpeedDiagnosis {
        // A timestamp at or below zero leaves the move-to-buy chain unknown.
        if (priceMoveStartTime <= 0L || scoreCrossTime <= 0L || buyTime <= 0L) {
            return EntrySpeedDiagnosis.INSUFFICIENT_DATA
        }
        // Both gaps are clamped at zero, so timestamps out of order count as no delay rather than
        // a negative one.
        val priceToScoreMs = (scoreCrossTime - priceMoveStartTime).coerceAtLeast(0L)
        val scoreToBuyMs = (buyTime - scoreCrossTime).coerceAtLeast(0L)
        // A score that crossed a minute or more after the move began, then a buy within 15 s, is
        // blamed on the signal, as is a signalLagMs of 90 s or more.
        if (priceToScoreMs >= 60_000L && scoreToBuyMs <= 15_000L) {
            return EntrySpeedDiagnosis.SIGNAL_TOO_LATE
        }
        if (signalLagMs >= 90_000L) return EntrySpeedDiagnosis.SIGNAL_TOO_LATE
        // Example: move at 0, score at 50 s, buy at 52 s. The 50 s gap is under 60 s, so with lag
        // below 90 s the 2 s buy after a gap of 45 s or more gives SYSTEM_TOO_FAST.
        if (scoreToBuyMs <= 3_000L && chaseScoreLikelyLate(priceToScoreMs)) {
            return EntrySpeedDiagnosis.SYSTEM_TOO_FAST
        }
        return EntrySpeedDiagnosis.BALANCED
    }

    private fun chaseScoreLikelyLate(priceToScoreMs: Long): Boolean = priceToScoreMs >= 45_000L

    fun decisionSummary(
        scalpState: String,
        reasonCodes: List<String>,
        horizonConflict: HorizonConflictState,
        chaseScore: Double,
        shortEdge: Double,
        generalNetEdge: Double,
    ): String {
        // Codes are upper-cased with Locale.ROOT, so matching ignores case and the device locale.
        // Branches run by priority, so missing-data and warm-up messages override edge and chase
        // messages.
        val reasons = reasonCodes.map { it.uppercase(Locale.ROOT) }
        return when {
            scalpState == "DATA_INSUFFICIENT" ||
                reasons.any { it.startsWith("MISSING_") || it.startsWith("INSUFFICIENT_") || it == "SHORT_EDGE_UNRELIABLE_PARTIAL_DATA" } ->
                "초단기 실행 데이터 부족 → 안전하게 대기 (추격 아님)"
            scalpState == "WARMING_UP" ->
                "실행 데이터 Warm-up 중 → 샘플 축적 대기"
            // This is tested before the horizon conflict, so a too-small scalp edge gets the
            // message that shows both edge values.
            reasons.contains("SCALP_EDGE_TOO_SMALL") || scalpState == "NO_EDGE" ->
                "중기 기대 ${"%.1f".format(generalNetEdge)}%이나 초단기 Edge ${"%.2f".format(shortEdge)}% 부족 → Pullback/대기"
            horizonConflict == HorizonConflictState.LONGER_TERM_POSITIVE_SHORT_NEGATIVE ->
                "중기 상승 기대는 있으나 초단기 Edge 부족 → Pullback 대기"
            scalpState == "CHASE_RISK" || chaseScore >= 80.0 ||
                reasons.contains("MOMENTUM_DECELERATING") ->
                "이미 급등 후 Momentum 둔화/추격 위험 → 추격매수 방지"
            scalpState == "ENTER_NOW" && shortEdge > 0.0 ->
                "상승 초기 + Momentum 가속 + 비용 후 Edge 양수 → 진입 가능"
            scalpState == "WAIT_PULLBACK" || reasons.contains("PULLBACK_CONFIRMED") ->
                "Pullback/재가속 확인 대기"
            scalpState == "WAIT_RETEST" ->
                "Breakout Retest 확인 대기"
            scalpState == "TOO_LATE" || reasons.contains("PRICE_MOVED_AWAY") ->
                "신호 대비 가격 이탈/진입창 종료 → 너무 늦은 진입 차단"
            scalpState == "AVOID" ->
                "데이터/스프레드/변동성 위험 → SCALP_AVOID (정상 차단)"
            else ->
                "상태 $scalpState · Short ${"%.2f".format(shortEdge)}% · 중기Net ${"%.1f".format(generalNetEdge)}%"
        }
    }

    /**
     * Both rank and total must be positive, or the placeholder text is shown.
     */
    fun liquidityRankLabel(rank: Int, total: Int): String =
        if (total <= 0 || rank <= 0) "순위 계산 전" else "$rank/$total"

    /**
     * The amount is grouped in the Korean locale, so 1234567.0 renders as "1,234,567 KRW".
     */
    fun liquidityRequiredLabel(requiredKrw: Double, ready: Boolean): String =
        if (!ready || requiredKrw <= 0.0) "최소 거래대금 계산 전" else "%,.0f KRW".format(Locale.KOREA, requiredKrw)

    /**
     * percentile is read as a fraction where higher is better, so 0.8 renders as top 20%.
     */
    fun liquidityPercentileLabel(percentile: Double, total: Int): String =
        if (total <= 0) "유동성 백분위 계산 전" else "상위 ${"%.0f".format(Locale.KOREA, (1.0 - percentile) * 100.0)}%"

    fun candleSignalType(
        lastCandleTimestamp: Long,
        unitMinutes: Int,
        now: Long = System.currentTimeMillis(),
    ): String {
        // A candle is in progress while its age lies in [0, period). An age of exactly one period,
        // or a negative age from a future timestamp, counts as confirmed. Example: with a 1-minute
        // unit, age 59,999 ms is in progress and 60,000 ms is confirmed.
        if (lastCandleTimestamp <= 0L || unitMinutes <= 0) return "INSUFFICIENT_DATA"
        val periodMs = unitMinutes * 60_000L
        val age = now - lastCandleTimestamp
        return if (age in 0..(periodMs - 1)) "IN_PROGRESS_CANDLE_SIGNAL" else "CONFIRMED_CANDLE_SIGNAL"
    }

    /**
     * With the default floor of 0.5, a rejected candidate that later rose 1.0% or more is
     * FALSE_REJECT, and one that fell 0.5% or more is GOOD_REJECT. The upper bar is the floor plus
     * a fixed 0.5, so a small gain stays neutral.
     */
    fun classifyRejectOutcome(forwardReturn5m: Double, costFloorPercent: Double = 0.5): String {
        if (forwardReturn5m.isInfinite() || forwardReturn5m.isNaN()) return "INSUFFICIENT_DATA"
        return when {
            forwardReturn5m >= (0.5 + costFloorPercent) -> "FALSE_REJECT"
            forwardReturn5m <= -costFloorPercent -> "GOOD_REJECT"
            else -> "NEUTRAL_REJECT"
        }
    }

    fun classifyEntryOutcome(
        forwardReturn5m: Double,
        maePercent: Double,
        costFloorPercent: Double = 0.5,
    ): String {
        if (forwardReturn5m.isInfinite() || forwardReturn5m.isNaN()) return "INSUFFICIENT_DATA"
        return when {
            // This branch is tested first, so an adverse excursion of -1.5% or worse marks the
            // entry false even when the 5-minute return ended positive.
            maePercent <= -1.5 || forwardReturn5m <= -costFloorPercent -> "FALSE_ENTRY"
            forwardReturn5m >= costFloorPercent -> "GOOD_ENTRY"
            else -> "NEUTRAL_ENTRY"
        }
    }

    /**
     * A LinkedHashMap keeps the rows in insertion order for display. Values are formatted with the
     * default locale, percent rows get a literal percent sign, and the execution-confidence row is
     * fixed text rather than a setting.
     */
    fun runtimeThresholdTable(settings: TradingSettings): LinkedHashMap<String, String> {
        return linkedMapOf(
            "Strategy Score threshold" to "%.1f".format(settings.scoreThreshold),
            "AI threshold" to "%.1f".format(settings.aiMinScore),
            "Execution Score threshold" to "%.1f".format(settings.scalpingMinimumExecutionScore),
            "Execution Confidence threshold" to "55.0 (ScalpingExecutionEngine fixed)",
            "Entry Timing threshold" to "%.1f".format(settings.minimumEntryTimingScore),
            "Chase reject threshold" to "%.1f".format(settings.chaseRejectScore),
            "Extreme Chase threshold" to "%.1f".format(settings.extremeChaseScore),
            "Short Edge minimum" to "%.2f%%".format(settings.scalpingMinimumShortNetEdgePercent),
            "General Net Edge minimum (margin)" to "%.2f%%".format(settings.minNetEdgeMarginPercent),
            "Liquidity absolute floor" to "%,.0f KRW".format(settings.min24hTradeValueKrw),
            "Liquidity percentile" to "%.0f%%".format(settings.liquidityPercentileThreshold * 100.0),
            "Spread maximum (risk)" to "%.2f%%".format(settings.maxSpreadPercent),
            "Scalp spread maximum" to "%.2f%%".format(settings.scalpingMaximumSpreadPercent),
            "Scalp safety margin" to "%.2f".format(settings.scalpingSafetyMargin),
            "Signal TTL (entry)" to "${settings.entrySignalMaxAgeMillis}ms",
            "Signal TTL (scalp)" to "${settings.scalpingSignalTtlMillis}ms",
            "Price Moved Away ATR×" to "%.2f".format(settings.scalpingPriceMovedAwayAtrMultiple),
            "Stop-loss reentry cooldown" to "${settings.stopLossCooldownMinutes}m",
            "Trailing reentry cooldown" to "${settings.trailingStopCooldownMinutes}m",
            "Profit reentry cooldown" to "${settings.profitReentryCooldownMinutes}m",
            "Take Profit (General Edge gross)" to "%.2f%%".format(settings.takeProfitPercent),
        )
    }
}
