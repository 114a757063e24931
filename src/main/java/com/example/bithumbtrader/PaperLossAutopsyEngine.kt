/*
 * Pairs paper-trading buys and sells into per-market FIFO round trips. It splits each round trip
 * into price move, fees and estimated slippage, and assigns a primary loss cause and secondary
 * loss causes. It then aggregates everything into a report with an accounting audit, a rebuilt
 * equity curve, a peak and drawdown check, and rolling window stats. analyze drives the whole
 * flow: pairRoundTrips, then breakdownRoundTrip (which calls classifyCause), then
 * applyExclusivePrimaryAttribution, and after that auditAccounting, rebuildEquityCurve and
 * windowStats. No state is kept between calls, and every P&L path runs sell amounts through
 * sellProceedsNet, so the figures agree with each other.
 */
package com.example.bithumbtrader

import kotlin.math.abs
import kotlin.math.max

/**
 * PAPER 페이퍼 손실 부검·장부 감사 엔진 (순수 함수).
 */
object PaperLossAutopsyEngine {

    private const val DEFAULT_FEE_RATE = 0.0025
    /**
     * Default slippage fraction for breakdownRoundTrip's estimates, so 0.001 means 0.1% of the
     * gross value.
     */
    private const val DEFAULT_SLIP_RATE = 0.001

    /**
     * One buy matched to one later sell in the same market. The sell's quantity is used for both
     * legs, and the exchange label is copied into the breakdown.
     */
    data class RoundTrip(
        val buy: TradeEntity,
        val sell: TradeEntity,
        val exchange: String
    )

    /** 매도 실수취: amount가 net·gross 중 어느 쪽으로 기록됐는지 추정해 수수료를 차감한다 */
    fun sellProceedsNet(sell: TradeEntity): Double {
        /**
         * Example: qty 2 at avgPrice 10,000 gives a gross of 20,000, and a fee of 50 gives an
         * expected net of 19,950. An amount of 19,950 is returned as is, while an amount of 20,000
         * has the fee subtracted, which also gives 19,950.
         */
        val qty = sell.quantity
        val gross = qty * sell.avgPrice
        val asNetExpected = gross - sell.fee
        return when {
            // The tolerance is max(1 KRW, 0.2%). The net match is tested first, so a fee smaller
            // than the tolerance makes the amount count as already net.
            abs(sell.amount - asNetExpected) <= kotlin.math.max(1.0, abs(asNetExpected) * 0.002) -> sell.amount
            // Matches the gross value, so the fee is deducted here. If neither form matches, the
            // fee is still deducted, but a negative fee is clamped to 0 so it cannot add money.
            abs(sell.amount - gross) <= kotlin.math.max(1.0, abs(gross) * 0.002) -> sell.amount - sell.fee
            else -> sell.amount - sell.fee.coerceAtLeast(0.0)
        }
    }

    /**
     * Each SELL consumes exactly one of the oldest unmatched BUYs in its market, whatever the
     * quantities. A sell with no open buy is skipped, and buys still open at the end produce no
     * round trip.
     */
    fun pairRoundTrips(trades: List<TradeEntity>, exchange: String = "BITHUMB"): List<RoundTrip> {
        // sortedBy is stable, so trades with equal timestamps keep their input order for FIFO
        // matching.
        val sorted = trades.sortedBy { it.time }
        val buysByMarket = mutableMapOf<String, ArrayDeque<TradeEntity>>()
        val out = mutableListOf<RoundTrip>()
        for (t in sorted) {
            // The side is matched case-insensitively. Rows that are neither BUY nor SELL are
            // ignored.
            val side = t.side.uppercase()
            if (side == "BUY") {
                buysByMarket.getOrPut(t.market) { ArrayDeque() }.addLast(t)
            } else if (side == "SELL") {
                val q = buysByMarket[t.market] ?: continue
                val buy = q.removeFirstOrNull() ?: continue
                out.add(RoundTrip(buy, t, exchange))
            }
        }
        return out
    }

    /**
     * Optional per-trade metrics that analyze looks up by trade id. Null fields reach
     * classifyCause as unknown, and the rules there treat an unknown value as not triggering.
     */
    data class TradeEnrichment(
        val mfePercent: Double? = null,
        val maePercent: Double? = null,
        val futureReturn5m: Double? = null,
        val futureReturn15m: Double? = null,
        val futureReturn30m: Double? = null,
        val futureReturn60m: Double? = null,
        val entryStrategyScore: Double? = null,
        val entryTimingScore: Double? = null,
        val entryChaseScore: Double? = null
    )

    /**
     * Gives the same total as summing netPnlKrw over breakdowns, because it uses the same pairing
     * and sellProceedsNet. The buy amount is taken as the full entry cost.
     */
    fun economicRealizedFromTrades(trades: List<TradeEntity>): Double {
        return pairRoundTrips(trades).sumOf { sellProceedsNet(it.sell) - it.buy.amount }
    }

    /**
     * Replays trades in time order. A buy subtracts its amount from cash, and a sell adds its net
     * proceeds. Open positions are valued at weighted-average entry price rather than market
     * price, so equity here is a cost-basis figure.
     */
    fun rebuildEquityCurve(trades: List<TradeEntity>, initialCapital: Double): List<PaperEquityPoint> {
        var cash = initialCapital
        var totalFees = 0.0
        var realized = 0.0
        val qtyByMarket = mutableMapOf<String, Double>()
        val entryAvgByMarket = mutableMapOf<String, Double>()
        val buys = mutableMapOf<String, ArrayDeque<TradeEntity>>()
        // The seed point at timestamp 0 holds the initial capital, so the curve and its peak never
        // start below it.
        val points = mutableListOf(PaperEquityPoint(0L, cash, cash, 0.0, 0.0))

        for (t in trades.sortedBy { it.time }) {
            val side = t.side.uppercase()
            if (side == "BUY") {
                cash -= t.amount
                totalFees += t.fee
                buys.getOrPut(t.market) { ArrayDeque() }.addLast(t)
                val q = qtyByMarket[t.market] ?: 0.0
                val a = entryAvgByMarket[t.market] ?: 0.0
                val nq = q + t.quantity
                // Weighted average example: 1 unit at 100 plus a buy of 1 at 120 gives (100·1 +
                // 120·1) / 2 = 110.
                entryAvgByMarket[t.market] = if (nq > 0) (a * q + t.avgPrice * t.quantity) / nq else 0.0
                qtyByMarket[t.market] = nq
            } else if (side == "SELL") {
                // Uses the same per-market FIFO as pairRoundTrips, so realized here lines up with
                // the economic realized P&L.
                val buy = buys[t.market]?.removeFirstOrNull()
                val net = sellProceedsNet(t)
                cash += net
                totalFees += t.fee
                // A sell with no matching buy still adds to cash, but it adds nothing to realized.
                if (buy != null) {
                    realized += net - buy.amount
                }
                // Any sell clears the whole market position and its average, even when more buys
                // are still queued for that market.
                qtyByMarket.remove(t.market)
                entryAvgByMarket.remove(t.market)
            }
            // Position value is recomputed after every trade row, including rows with unknown
            // sides, and each row adds one point.
            val posVal = qtyByMarket.entries.sumOf { (m, q) ->
                q * (entryAvgByMarket[m] ?: 0.0)
            }
            points.add(PaperEquityPoint(t.time, cash, cash + posVal, realized, totalFees))
        }
        return points
    }

    /**
     * Compares actual equity (cash plus positions) with two reconstructions: initial plus reported
     * realized, and initial plus trade-derived economic realized, each plus unrealized. It then
     * turns the differences into statuses and a note.
     */
    fun auditAccounting(
        initialCapital: Double,
        cash: Double,
        positionValue: Double,
        realizedPnl: Double,
        unrealizedPnl: Double,
        economicRealizedPnl: Double,
        buyFeesInWindow: Double,
        sellFeesInWindow: Double,
        tradeWindowIncomplete: Boolean = false
    ): PaperAccountingAudit {
        val equity = cash + positionValue
        val eqReported = initialCapital + realizedPnl + unrealizedPnl
        val eqEconomic = initialCapital + economicRealizedPnl + unrealizedPnl
        val diffReported = eqReported - equity
        val diffEconomic = eqEconomic - equity
        // Tolerance example: a capital of 1,000,000 gives max(1, 1) = 1 KRW, and 10,000,000,000
        // gives 10,000 KRW.
        val tol = kotlin.math.max(1.0, initialCapital * 1e-6)

        val legacyLedgerMismatch = abs(diffReported) > tol
        // 부분 거래 구간에서만 경제적 차이를 귀속 갭으로 본다
        val attribution_gap_krw =
            if (tradeWindowIncomplete && abs(diffEconomic) > tol && !legacyLedgerMismatch) diffEconomic else 0.0
        // This is true exactly when a nonzero gap was recorded above, because any recorded gap
        // already exceeds the tolerance.
        val attribution_mismatch = abs(attribution_gap_krw) > tol

        val legacy_accounting_status = if (legacyLedgerMismatch) "MISMATCH" else "OK"

        // The first match wins. A partial window with no recorded gap reports WINDOW_PARTIAL,
        // while a full window whose economic difference exceeds the tolerance reports GAP.
        val attribution_status = when {
            attribution_mismatch -> "GAP"
            tradeWindowIncomplete -> "WINDOW_PARTIAL"
            abs(diffEconomic) > tol -> "GAP"
            else -> "OK"
        }

        // The first matching branch picks the note. The later branches run only when the reported
        // or economic side is off.
        val note = when {
            !legacyLedgerMismatch && !attribution_mismatch && abs(diffEconomic) <= tol ->
                "ACCOUNTING OK · cash+positions == equity · init+economic aligned"
            !legacyLedgerMismatch && attribution_mismatch ->
                "ATTRIBUTION_GAP (partial trade window vs full equity) econΔ=${String.format("%.0f", attribution_gap_krw)} — not ledger mismatch"
            abs(diffEconomic) <= tol && legacyLedgerMismatch ->
                "ACCOUNTING_MISMATCH≈BUY_FEE_NOT_IN_REALIZED (legacy meta); economic ledger OK"
            // Heuristic check of whether the reported gap is about the size of the entry fees.
            // Example: buy fees of 1,000 give a tolerance of max(50, 150) = 150, so a diffReported
            // of 1,100 matches.
            abs(diffReported - buyFeesInWindow) < max(50.0, 0.15 * buyFeesInWindow) ->
                "ACCOUNTING_MISMATCH≈BUY_FEE_NOT_IN_REALIZED (legacy realized excludes entry fees)"
            else ->
                "ACCOUNTING_MISMATCH (investigate cash/realized ledger)"
        }

        // Arguments are passed by position, so their order must follow PaperAccountingAudit's
        // constructor. Differences below 0.5 KRW are snapped to 0, and the reported difference and
        // the equity are each passed twice.
        return PaperAccountingAudit(
            initialCapital,
            cash,
            positionValue,
            equity,
            realizedPnl,
            unrealizedPnl,
            economicRealizedPnl,
            eqReported,
            eqEconomic,
            equity,
            if (abs(diffReported) < 0.5) 0.0 else diffReported,
            if (abs(diffEconomic) < 0.5) 0.0 else diffEconomic,
            legacyLedgerMismatch,
            if (abs(diffReported) < 0.5) 0.0 else diffReported,
            legacy_accounting_status,
            if (abs(attribution_gap_krw) < 0.5) 0.0 else attribution_gap_krw,
            attribution_status,
            buyFeesInWindow,
            sellFeesInWindow,
            note
        )
    }

    fun breakdownRoundTrip(
        rt: RoundTrip,
        feeRate: Double = DEFAULT_FEE_RATE,
        slipRate: Double = DEFAULT_SLIP_RATE,
        mfePercent: Double? = null,
        maePercent: Double? = null,
        future5m: Double? = null,
        future15m: Double? = null,
        future30m: Double? = null,
        future60m: Double? = null,
        entryStrategyScore: Double? = null,
        entryTimingScore: Double? = null,
        entryChaseScore: Double? = null
    ): TradeLossBreakdown {
        val b = rt.buy
        val s = rt.sell
        // The sell quantity values both gross legs, so the price move compares equal quantities.
        val qty = s.quantity
        val buyFee = b.fee
        val sellFee = s.fee
        val buyCost = b.amount
        val sellProceeds = sellProceedsNet(s)
        val buyGross = qty * b.avgPrice
        val sellGross = qty * s.avgPrice

        // pricePnl ignores fees. netPnl includes them through the buy amount and the net sell
        // proceeds.
        val pricePnl = sellGross - buyGross
        val netPnl = sellProceeds - buyCost

        // Estimated slippage is reported only and is not subtracted from netPnl. Example with
        // slipRate 0.001: a gross of 100,000 gives about 99.9 on the buy side (divided by 1.001)
        // and about 100.1 on the sell side (divided by 0.999). The clamp keeps the denominator
        // positive.
        val slipBuyCost = (buyGross * slipRate / (1 + slipRate).coerceAtLeast(1e-9))
        val slipSellCost = (sellGross * slipRate / (1 - slipRate).coerceAtLeast(1e-9))

        // A reason containing TRAILING never counts as a plain stop, so trailing-stop exits set
        // only the trail flag. Take-profit is checked independently.
        val stop = s.reason.contains("STOP LOSS", ignoreCase = true) &&
            !s.reason.contains("TRAILING", ignoreCase = true)
        val trail = s.reason.contains("TRAILING", ignoreCase = true)
        val tp = s.reason.contains("TAKE PROFIT", ignoreCase = true)

        // The first match wins, so strategy ≥90 with timing ≤50 takes precedence over the strategy
        // ≥80 with chase ≥70 conflict.
        val scoreConflict = when {
            entryStrategyScore != null && entryStrategyScore >= 90.0 &&
                entryTimingScore != null && entryTimingScore <= 50.0 ->
                "STRATEGY_HIGH_TIMING_LOW"
            entryStrategyScore != null && entryStrategyScore >= 80.0 &&
                entryChaseScore != null && entryChaseScore >= 70.0 ->
                "STRATEGY_HIGH_CHASE_RISK"
            else -> null
        }

        // Timestamps are in milliseconds. Integer division truncates, so 179,999 ms becomes 179 s,
        // and a sell earlier than its buy is clamped to 0.
        val holdSec = ((s.time - b.time) / 1000).coerceAtLeast(0)

        val (primary, secondary, confidence) = classifyCause(
            netPnl = netPnl,
            pricePnl = pricePnl,
            buyFee = buyFee,
            sellFee = sellFee,
            stop = stop,
            trail = trail,
            tp = tp,
            mfe = mfePercent,
            mae = maePercent,
            f5 = future5m,
            f15 = future15m,
            f30 = future30m,
            f60 = future60m,
            reason = s.reason,
            chaseScore = entryChaseScore,
            scoreConflict = scoreConflict,
            holdingSeconds = holdSec
        )

        // grossPnlKrw repeats the price move. lossContributionKrw is provisional and is rewritten
        // by applyExclusivePrimaryAttribution.
        return TradeLossBreakdown(
            exchange = rt.exchange,
            market = s.market,
            tradeId = s.id,
            buyTradeId = b.id,
            entryTime = b.time,
            exitTime = s.time,
            entryPrice = b.avgPrice,
            exitPrice = s.avgPrice,
            quantity = qty,
            buyAmountKrw = buyCost,
            sellAmountKrw = sellProceeds,
            priceMovePnlKrw = pricePnl,
            netPnlKrw = netPnl,
            buyFeeKrw = buyFee,
            sellFeeKrw = sellFee,
            buySlippageKrw = slipBuyCost,
            sellSlippageKrw = slipSellCost,
            grossPnlKrw = pricePnl,
            holdingSeconds = holdSec,
            stopLossTriggered = stop,
            takeProfitTriggered = tp,
            trailingTriggered = trail,
            exitReason = s.reason,
            mfePercent = mfePercent,
            maePercent = maePercent,
            futureReturn5m = future5m,
            futureReturn15m = future15m,
            futureReturn30m = future30m,
            futureReturn60m = future60m,
            entryStrategyScore = entryStrategyScore,
            entryTimingScore = entryTimingScore,
            entryChaseScore = entryChaseScore,
            scoreConflictType = scoreConflict,
            primaryLossCause = primary,
            secondaryLossCauses = secondary,
            lossCauseConfidence = confidence,
            lossContributionKrw = if (netPnl < 0) netPnl else 0.0
        )
    }

    /**
     * Rules are tried in order and the first one that returns decides the result: the primary
     * cause, the secondary causes, and a confidence between 0.55 and 1.0.
     */
    private fun classifyCause(
        netPnl: Double,
        pricePnl: Double,
        buyFee: Double,
        sellFee: Double,
        stop: Boolean,
        trail: Boolean,
        tp: Boolean,
        mfe: Double?,
        mae: Double?,
        f5: Double?,
        f15: Double?,
        f30: Double?,
        f60: Double?,
        reason: String,
        chaseScore: Double?,
        scoreConflict: String?,
        holdingSeconds: Long = 0
    ): Triple<PrimaryLossCause, List<PrimaryLossCause>, Double> {
        // Break-even and profitable trades are not losses and get NONE with full confidence.
        if (netPnl >= 0) {
            return Triple(PrimaryLossCause.NONE, emptyList(), 1.0)
        }
        val secondary = mutableListOf<PrimaryLossCause>()
        val feeTotal = buyFee + sellFee
        // The price rose but fees turned the trade into a loss, so the cause is fee drag with both
        // fee legs listed as secondary.
        if (pricePnl > 0 && netPnl <= 0) {
            return Triple(PrimaryLossCause.FEE_DRAG_LOSS, listOf(PrimaryLossCause.BUY_FEE, PrimaryLossCause.SELL_FEE), 0.9)
        }
        // Example: net −1,000, fees 700 and a price move of −300 pass both tests, since 700 ≥ 600
        // and 300 < 700.
        if (feeTotal >= abs(netPnl) * 0.6 && abs(pricePnl) < feeTotal) {
            secondary.add(PrimaryLossCause.OVERTRADING_COST)
        }
        // A chase score of 70 or more is only noted as secondary here. From 75 it can become the
        // primary cause in a later rule.
        if (chaseScore != null && chaseScore >= 70.0) {
            secondary.add(PrimaryLossCause.CHASE_ENTRY_LOSS)
        }
        if (scoreConflict == "STRATEGY_HIGH_TIMING_LOW") {
            secondary.add(PrimaryLossCause.LATE_ENTRY_LOSS)
        }

        // allDown needs at least one future return and requires all of them to be negative.
        // laterUp ignores the 5-minute return and fires on any later return of 1.5 or more.
        val futures = listOfNotNull(f5, f15, f30, f60)
        val allDown = futures.isNotEmpty() && futures.all { it < 0 }
        val laterUp = listOfNotNull(f15, f30, f60).any { it >= 1.5 }
        val exitShort = holdingSeconds < 180

        // A stop followed by a rebound keeps the accumulated secondary causes and adds
        // STOP_LOSS_LOSS to them.
        if (stop && laterUp) {
            secondary.add(PrimaryLossCause.STOP_LOSS_LOSS)
            return Triple(PrimaryLossCause.EARLY_EXIT_OPPORTUNITY_LOSS, secondary, 0.75)
        }
        // The trailing rebound case replaces any accumulated secondary causes with
        // TRAILING_EXIT_LOSS alone.
        if (trail && laterUp) {
            return Triple(PrimaryLossCause.EARLY_EXIT_OPPORTUNITY_LOSS, listOf(PrimaryLossCause.TRAILING_EXIT_LOSS), 0.7)
        }
        // A missing MFE counts as "never went meaningfully positive".
        if (allDown && (mfe == null || mfe < 0.5)) {
            return Triple(PrimaryLossCause.BAD_SIGNAL_LOSS, listOf(PrimaryLossCause.PRICE_LOSS) + secondary, 0.8)
        }
        // A missing MAE defaults to 0, so this rule cannot fire without MAE data.
        if (!allDown && laterUp && (mae ?: 0.0) < -1.0) {
            return Triple(PrimaryLossCause.BAD_TIMING_LOSS, listOf(PrimaryLossCause.LATE_ENTRY_LOSS) + secondary, 0.7)
        }
        if (chaseScore != null && chaseScore >= 75.0) {
            return Triple(PrimaryLossCause.CHASE_ENTRY_LOSS, listOf(PrimaryLossCause.LATE_ENTRY_LOSS) + secondary, 0.75)
        }
        // The short-hold rules come before the plain stop and trail rules, so exits under 180 s
        // are classified as SHORT_HOLD_LOSS.
        if (stop && exitShort) {
            return Triple(PrimaryLossCause.SHORT_HOLD_LOSS, listOf(PrimaryLossCause.STOP_LOSS_LOSS, PrimaryLossCause.PRICE_LOSS) + secondary, 0.85)
        }
        if (trail && exitShort) {
            return Triple(PrimaryLossCause.SHORT_HOLD_LOSS, listOf(PrimaryLossCause.TRAILING_EXIT_LOSS, PrimaryLossCause.PRICE_LOSS) + secondary, 0.8)
        }
        if (stop) {
            return Triple(PrimaryLossCause.STOP_LOSS_LOSS, listOf(PrimaryLossCause.PRICE_LOSS) + secondary, 0.85)
        }
        if (trail) {
            return Triple(PrimaryLossCause.TRAILING_EXIT_LOSS, listOf(PrimaryLossCause.PRICE_LOSS) + secondary, 0.8)
        }
        // Matching CHASE in the reason text drops the accumulated secondary causes.
        if (reason.contains("CHASE", true)) {
            return Triple(PrimaryLossCause.CHASE_ENTRY_LOSS, listOf(PrimaryLossCause.LATE_ENTRY_LOSS), 0.7)
        }
        // This is the fallback. The secondary list is never empty, because OTHER is used when
        // nothing else applied.
        return Triple(PrimaryLossCause.PRICE_LOSS, secondary.ifEmpty { listOf(PrimaryLossCause.OTHER) }, 0.55)
    }

    /**
     * Takes the last limit breakdowns in the order given, or all of them when there are fewer. The
     * top cause is the one with the most negative summed net, or NONE with 0 when the slice has no
     * losses.
     */
    private fun windowStats(breakdowns: List<TradeLossBreakdown>, limit: Int): PaperLossWindowStats {
        val slice = breakdowns.takeLast(limit)
        val losses = slice.filter { it.netPnlKrw < 0 }
        val stopLossPnl = losses.filter { it.stopLossTriggered }.sumOf { it.netPnlKrw }
        val causeKrw = mutableMapOf<PrimaryLossCause, Double>()
        losses.forEach { b ->
            causeKrw[b.primaryLossCause] = (causeKrw[b.primaryLossCause] ?: 0.0) + b.netPnlKrw
        }
        val topCause = causeKrw.entries.minByOrNull { it.value }
        return PaperLossWindowStats(
            tradeLimit = limit,
            closedRoundTrips = slice.size,
            netPnlKrw = slice.sumOf { it.netPnlKrw },
            feesKrw = slice.sumOf { it.buyFeeKrw + it.sellFeeKrw },
            stopLossTotalLossKrw = stopLossPnl,
            topCause = topCause?.key ?: PrimaryLossCause.NONE,
            topCauseKrw = topCause?.value ?: 0.0
        )
    }

    fun analyze(
        trades: List<TradeEntity>,
        initialCapital: Double,
        cash: Double,
        positionValue: Double,
        realizedPnlReported: Double,
        unrealizedPnl: Double,
        exchange: String = "BITHUMB",
        feeRate: Double = DEFAULT_FEE_RATE,
        slipRate: Double = DEFAULT_SLIP_RATE,
        enrichment: Map<String, TradeEnrichment> = emptyMap(),
        peakEquityOverride: Double? = null
    ): PaperLossAutopsyReport {
        // Every aggregate below is based on these paired round trips only. Open buys and unmatched
        // sells add nothing to the P&L figures, but trades.size still counts them.
        val pairs = pairRoundTrips(trades, exchange)
        val breakdowns = pairs.map { rt ->
            val er = enrichment[rt.sell.id] ?: enrichment[rt.buy.id]
            breakdownRoundTrip(
                rt,
                feeRate,
                slipRate,
                mfePercent = er?.mfePercent,
                maePercent = er?.maePercent,
                future5m = er?.futureReturn5m,
                future15m = er?.futureReturn15m,
                future30m = er?.futureReturn30m,
                future60m = er?.futureReturn60m,
                entryStrategyScore = er?.entryStrategyScore,
                entryTimingScore = er?.entryTimingScore,
                entryChaseScore = er?.entryChaseScore
            )
        }

        // Re-entry reassignment and loss contributions are applied before any aggregation, so all
        // totals below reflect the final primary causes.
        val attributed = applyExclusivePrimaryAttribution(breakdowns)
        val buyFeesInWindow = attributed.sumOf { it.buyFeeKrw }
        val sellFeesInWindow = attributed.sumOf { it.sellFeeKrw }
        val economicRealized = attributed.sumOf { it.netPnlKrw }

        val equity = cash + positionValue
        val expectedFromTrades = initialCapital + economicRealized + unrealizedPnl
        // 거래 구간이 전체 장부를 다 담지 못한 경우: 경제적 합계는 어긋나지만 보고 실현손익은 맞는다
        val tradeWindowIncomplete = kotlin.math.abs(expectedFromTrades - equity) > kotlin.math.max(500.0, initialCapital * 0.005) &&
            kotlin.math.abs(initialCapital + realizedPnlReported + unrealizedPnl - equity) <= kotlin.math.max(1.0, initialCapital * 1e-6)

        val accounting = auditAccounting(
            initialCapital = initialCapital,
            cash = cash,
            positionValue = positionValue,
            realizedPnl = realizedPnlReported,
            unrealizedPnl = unrealizedPnl,
            economicRealizedPnl = economicRealized,
            buyFeesInWindow = buyFeesInWindow,
            sellFeesInWindow = sellFeesInWindow,
            tradeWindowIncomplete = tradeWindowIncomplete
        )

        val wins = attributed.filter { it.netPnlKrw > 0 }
        val losses = attributed.filter { it.netPnlKrw < 0 }
        val stopLossTrades = attributed.filter { it.stopLossTriggered && it.netPnlKrw < 0 }
        val trailExits = attributed.filter { it.trailingTriggered && it.netPnlKrw < 0 }
        val feeDragLosses = attributed.filter { it.primaryLossCause == PrimaryLossCause.FEE_DRAG_LOSS }
        val reentryTrades = losses.filter { it.primaryLossCause == PrimaryLossCause.REENTRY_LOSS }

        // The floor keeps the percentages finite when there are no losses.
        val primaryLossAbs = losses.sumOf { kotlin.math.abs(it.lossContributionKrw) }.coerceAtLeast(1e-9)
        val byCause = mutableMapOf<PrimaryLossCause, Pair<Double, Int>>()
        losses.forEach { b ->
            val c = b.primaryLossCause
            if (c == PrimaryLossCause.NONE) return@forEach
            val cur = byCause[c] ?: (0.0 to 0)
            byCause[c] = (cur.first + b.lossContributionKrw) to (cur.second + 1)
        }
        // This sums every primary cause bucket, including those cut off by the top-8 limit below.
        val primaryAttributedLossSum = byCause.values.sumOf { it.first }
        // Buckets are ordered most negative first and only the eight largest are kept. Percentages
        // are shares of the total loss.
        val primaryLossCauses = byCause.entries
            .filter { it.value.first < 0 }
            .sortedBy { it.value.first }
            .take(8)
            .map { (cause, pair) ->
                LossCauseBucket(
                    cause = cause,
                    krw = pair.first,
                    percentOfTotalLoss = (kotlin.math.abs(pair.first) / primaryLossAbs) * 100.0,
                    tradeCount = pair.second
                )
            }
        // 기여 요인(경고 계열·비용)은 거래중첩 허용 — primary 합계와 별도

        val contributingByCause = mutableMapOf<PrimaryLossCause, Pair<Double, Int>>()
        // Only negative amounts are recorded. A single trade can add to several buckets, so
        // contributing percentages can sum to more than 100.
        fun addFactor(c: PrimaryLossCause, krw: Double) {
            if (krw >= 0) return
            val cur = contributingByCause[c] ?: (0.0 to 0)
            contributingByCause[c] = (cur.first + krw) to (cur.second + 1)
        }
        losses.forEach { b ->
            b.secondaryLossCauses.forEach { addFactor(it, b.netPnlKrw) }
            if (b.holdingSeconds < 180) addFactor(PrimaryLossCause.SHORT_HOLD_LOSS, b.netPnlKrw)
            if (b.stopLossTriggered) addFactor(PrimaryLossCause.STOP_LOSS_LOSS, b.netPnlKrw)
            if (b.trailingTriggered) addFactor(PrimaryLossCause.TRAILING_EXIT_LOSS, b.netPnlKrw)
        }
        // Fee totals are added once as whole-window figures, so their trade count is 1 rather than
        // a number of trades.
        addFactor(PrimaryLossCause.BUY_FEE, -buyFeesInWindow)
        addFactor(PrimaryLossCause.SELL_FEE, -sellFeesInWindow)
        val contributingLossCauses = contributingByCause.entries
            .sortedBy { it.value.first }
            .take(8)
            .map { (cause, pair) ->
                LossCauseBucket(
                    cause = cause,
                    krw = pair.first,
                    percentOfTotalLoss = (kotlin.math.abs(pair.first) / primaryLossAbs) * 100.0,
                    tradeCount = pair.second
                )
            }

        // The window runs from the earliest entry to the latest exit. With fewer than two round
        // trips it defaults to one hour. Example: 16 round trips over 2 hours give 8 per hour.
        val windowMs = if (attributed.size >= 2) {
            (attributed.maxOf { it.exitTime } - attributed.minOf { it.entryTime }).coerceAtLeast(1L)
        } else {
            3_600_000L
        }
        val hours = windowMs / 3_600_000.0
        val tradesPerHour = if (hours > 0) attributed.size / hours else 0.0
        val avgHold = if (attributed.isNotEmpty()) attributed.map { it.holdingSeconds }.average() else 0.0
        // Overtrading needs all three conditions at once: at least 8 trades per hour, an average
        // hold under 180 s, and fees of at least 25% of the absolute loss total.
        val overtrading = tradesPerHour >= 8 && avgHold < 180 &&
            (buyFeesInWindow + sellFeesInWindow) >= kotlin.math.abs(losses.sumOf { it.netPnlKrw }) * 0.25

        val equityCurve = rebuildEquityCurve(trades, initialCapital)
        // The ledger peak comes from the cost-basis curve, which includes the initial-capital seed
        // point.
        val ledgerPeak = equityCurve.maxByOrNull { it.equity }?.equity ?: initialCapital
        // An override is inflated when it exceeds the ledger peak by more than max(5,000, 5%).
        // Example: a ledger peak of 1,000,000 allows up to 1,050,000, so 1,060,000 is inflated.
        val overrideInflated = peakEquityOverride != null &&
            peakEquityOverride > ledgerPeak + kotlin.math.max(5000.0, ledgerPeak * 0.05)
        val overrideValid = peakEquityOverride != null && !overrideInflated && peakEquityOverride >= ledgerPeak
        // A non-inflated override can only raise the peak. An inflated override is ignored, and
        // the ledger peak is used.
        val peak = when {
            !overrideInflated && peakEquityOverride != null -> kotlin.math.max(ledgerPeak, peakEquityOverride)
            else -> kotlin.math.max(initialCapital, ledgerPeak)
        }
        // The result is negative while equity is below the peak. Example: equity 920,000 against a
        // peak of 1,000,000 gives −8%.
        val drawdownPct = if (peak > 0) ((equity - peak) / peak) * 100.0 else 0.0
        // The peak timestamp always comes from the ledger curve, even when the override sets the
        // peak value.
        val peakAudit = PeakEquityAudit(
            peakEquity = peak,
            peakTimestamp = equityCurve.maxByOrNull { it.equity }?.timestamp ?: 0L,
            peakValid = !overrideInflated,
            peakSource = when {
                overrideValid -> "OVERRIDE_OK"
                else -> "LEDGER"
            },
            peakErrorCause = when {
                overrideInflated ->
                    "OVERRIDE_INFLATED_VS_LEDGER override=${peakEquityOverride?.toLong()} ledgerPeak=${ledgerPeak.toLong()}"
                else -> ""
            },
            ledgerPeakEquity = ledgerPeak,
            overridePeakEquity = peakEquityOverride,
            returnFromInitialPercent = if (initialCapital > 0) ((equity - initialCapital) / initialCapital) * 100.0 else 0.0,
            drawdownFromPeakPercent = drawdownPct,
            peakToCurrentLossKrw = peak - equity
        )

        val winsSum = wins.sumOf { it.netPnlKrw }
        val lossesSumNet = losses.sumOf { it.netPnlKrw }
        val lossesAbs = kotlin.math.abs(lossesSumNet)
        // With no losses, any winnings give infinity and no winnings give 0. Otherwise the factor
        // is the ratio of gross wins to gross losses.
        val profitFactor = when {
            lossesAbs <= 1e-9 && winsSum > 0 -> Double.POSITIVE_INFINITY
            lossesAbs <= 1e-9 -> 0.0
            else -> winsSum / lossesAbs
        }
        val expectancy = if (attributed.isNotEmpty()) attributed.map { it.netPnlKrw }.average() else 0.0
        val lowSample = attributed.size < 15
        val expectancyNeg = expectancy < -150.0
        val stopNetPnl = stopLossTrades.sumOf { it.netPnlKrw }
        // The first match wins, so fewer than 15 round trips reports LOW_SAMPLE and masks every
        // other status.
        val riskStatus = when {
            lowSample -> "LOW_SAMPLE"
            // A ledger mismatch escalates only when the reported difference exceeds 1,000 KRW.
            accounting.accountingStatus == "MISMATCH" &&
                kotlin.math.abs(accounting.accountingDifferenceKrw) > 1000.0 -> "ACCOUNTING_MISMATCH_REVIEW"
            overtrading -> "OVERTRADING_CAUTION"
            expectancyNeg && attributed.size >= 20 && profitFactor < 1.0 -> "NET_EXPECTANCY_DEFENSE"
            profitFactor < 0.85 && attributed.size >= 25 -> "PROFIT_FACTOR_CAUTION"
            stopNetPnl < -5000.0 -> "STOP_LOSS_DOMINANT_CAUTION"
            // Drawdown is negative below the peak; equity above the peak gives a positive value and
            // does not count.
            drawdownPct <= -8.0 -> "DRAWDOWN_DEFENSE"
            else -> "NORMAL"
        }

        // Window stats take the last 20, 50 and 100 round trips by exit time.
        val ordered = attributed.sortedBy { it.exitTime }
        val windows = listOf(20, 50, 100).map { w ->
            windowStats(ordered, w)
        }

        // Arguments are positional and must follow PaperAccountingAudit's companion report
        // constructor order. Only the last 120 equity points are included.
        return PaperLossAutopsyReport(
            exchange,
            trades.size,
            attributed.size,
            wins.size,
            losses.size,
            wins.sumOf { it.grossPnlKrw.coerceAtLeast(0.0) },
            losses.sumOf { it.grossPnlKrw.coerceAtMost(0.0) },
            wins.sumOf { it.netPnlKrw },
            losses.sumOf { it.netPnlKrw },
            buyFeesInWindow + sellFeesInWindow,
            attributed.sumOf { it.buySlippageKrw + it.sellSlippageKrw },
            stopLossTrades.size,
            stopLossTrades.sumOf { it.netPnlKrw },
            trailExits.size,
            trailExits.sumOf { it.netPnlKrw },
            attributed.count { it.takeProfitTriggered },
            reentryTrades.sumOf { it.netPnlKrw },
            reentryTrades.size,
            feeDragLosses.size,
            feeDragLosses.sumOf { it.netPnlKrw },
            losses.filter {
                // Late and chase entries are grouped into one entry-quality total.
                it.primaryLossCause == PrimaryLossCause.LATE_ENTRY_LOSS ||
                    it.primaryLossCause == PrimaryLossCause.CHASE_ENTRY_LOSS
            }.sumOf { it.netPnlKrw },
            losses.filter { it.primaryLossCause == PrimaryLossCause.BAD_SIGNAL_LOSS }.sumOf { it.netPnlKrw },
            losses.filter { it.primaryLossCause == PrimaryLossCause.BAD_TIMING_LOSS }.sumOf { it.netPnlKrw },
            overtrading,
            avgHold,
            tradesPerHour,
            drawdownPct,
            peak,
            equity,
            expectancy,
            profitFactor,
            accounting,
            primaryLossCauses,
            contributingLossCauses,
            primaryAttributedLossSum,
            windows,
            equityCurve.takeLast(120),
            ordered,
            peakAudit,
            riskStatus,
            lowSample
        )
    }

    /** 마켓별 시간순: 연속 손실 2건째부터 재진입손실로 전환, 기존 원인은 보조 원인으로 보존 */
    fun applyExclusivePrimaryAttribution(breakdowns: List<TradeLossBreakdown>): List<TradeLossBreakdown> {
        // Loss contributions are assigned only on this path. An empty input comes back unchanged.
        if (breakdowns.isEmpty()) return breakdowns
        val out = mutableListOf<TradeLossBreakdown>()
        // Counting is per market. Any non-loss, including break-even, resets the streak. Example:
        // loss, loss, win, loss marks only the second loss as re-entry.
        breakdowns.groupBy { it.market }.forEach { (_, rows) ->
            var consecutiveLosses = 0
            rows.sortedBy { it.exitTime }.forEach { b ->
                if (b.netPnlKrw < 0) {
                    consecutiveLosses++
                    if (consecutiveLosses >= 2 && b.primaryLossCause != PrimaryLossCause.REENTRY_LOSS) {
                        // The former primary cause goes first among the secondary causes. NONE and
                        // REENTRY_LOSS are removed and duplicates are dropped.
                        val second = (listOf(b.primaryLossCause) + b.secondaryLossCauses)
                            .filter { it != PrimaryLossCause.NONE && it != PrimaryLossCause.REENTRY_LOSS }
                            .distinct()
                        out.add(
                            b.copy(
                                primaryLossCause = PrimaryLossCause.REENTRY_LOSS,
                                secondaryLossCauses = second,
                                lossContributionKrw = b.netPnlKrw
                            )
                        )
                    } else {
                        out.add(b.copy(lossContributionKrw = b.netPnlKrw))
                    }
                } else {
                    consecutiveLosses = 0
                    // Non-losing trades contribute 0 so they stay out of the loss buckets.
                    out.add(b.copy(lossContributionKrw = 0.0))
                }
            }
        }
        // Markets are merged back into one list by exit time. The stable sort keeps the per-market
        // order for equal times.
        return out.sortedBy { it.exitTime }
    }
}
