/*
 * Decides whether a short scalp entry should be taken now, from market micro-data.
 * assessExecutionData grades how complete the input is, microFlow and orderbookPressure turn raw
 * samples and orderbooks into returns, volumes and pressure figures, and momentumState and
 * volatilityRegime sort figures into buckets. evaluate calls assessExecutionData, momentumState
 * and volatilityRegime itself, not microFlow or orderbookPressure, and merges everything into a
 * score, confidence, state and reason codes. The object keeps no mutable state, so each call
 * depends only on its arguments and, for microFlow, the clock default.
 */
package com.example.bithumbtrader

import kotlin.math.abs

object ScalpingExecutionEngine {
    /**
     * Round-trip fee in percent, passed to EntryUrgencyAudit.shortEdgeBreakdown together with the
     * spread and both slippage terms.
     */
    private const val FEE_PERCENT = 0.25
    private const val DEFAULT_SLIPPAGE_PERCENT = 0.10

    /**
     * Collects gap codes, then picks the status in priority order: no gaps gives GOOD; 3 to 7
     * samples with no hard gap gives WARMING_UP; any MISSING_ code or INVALID_PRICE gives MISSING;
     * anything else gives DEGRADED. Example: 5 samples and otherwise clean data add only
     * INSUFFICIENT_MICRO_SAMPLES and yield WARMING_UP, while 2 samples yield DEGRADED.
     */
    fun assessExecutionData(input: ScalpingExecutionInput): ExecutionDataAssessment {
        val gaps = mutableListOf<String>()
        // NaN fails every comparison and positive infinity passes the <= 0 test, so both need
        // their own checks.
        if (input.currentPrice <= 0.0 || input.currentPrice.isInfinite() || input.currentPrice.isNaN()) gaps += "INVALID_PRICE"
        if (!input.orderbookPresent || input.bidDepth <= 0.0 || input.askDepth <= 0.0) gaps += "MISSING_ORDERBOOK"
        // A spread of 90 percent or more is treated as absent spread data rather than as a real
        // spread.
        if (input.bidAskSpread >= 90.0) gaps += "MISSING_SPREAD_DATA"
        if (input.tickerAgeMs > MAX_TICKER_AGE_MS) gaps += "STALE_TICKER"
        // Orderbook age is checked only when a book exists, since a missing book is already
        // reported above.
        if (input.orderbookPresent && input.orderbookAgeMs > MAX_ORDERBOOK_AGE_MS) gaps += "STALE_ORDERBOOK"
        if (input.usedCandleProxyForMicro) gaps += "MISSING_MICRO_PRICE_HISTORY"
        // Both branches add the same code; zero samples differ only in being excluded from the
        // warming-up range below.
        if (input.microSampleCount <= 0) gaps += "INSUFFICIENT_MICRO_SAMPLES"
        else if (input.microSampleCount < MIN_MICRO_SAMPLES_ENTER) gaps += "INSUFFICIENT_MICRO_SAMPLES"
        // Zero trade intensity counts as a gap only while fewer than MIN_MICRO_SAMPLES_ENTER
        // samples exist.
        if (input.tradeIntensity <= 0.0 && input.microSampleCount < MIN_MICRO_SAMPLES_ENTER) gaps += "INSUFFICIENT_TRADE_INTENSITY"
        // An unstable book with a depth drop of -99 percent or worse is flagged; orderbookPressure
        // reports exactly -100 and unstable for an unusable book.
        if (!input.orderbookStable && input.depthChangePercent <= -99.0) gaps += "INSUFFICIENT_ORDERBOOK_DEPTH"
        val warmingUp = input.microSampleCount in 1 until MIN_MICRO_SAMPLES_ENTER && gaps.none { it == "MISSING_ORDERBOOK" || it == "INVALID_PRICE" || it == "MISSING_SPREAD_DATA" }
        // Covers MISSING_MICRO_PRICE_HISTORY too, so a candle proxy forces MISSING even when
        // warmingUp is true.
        val hardMissing = gaps.any { it.startsWith("MISSING_") || it == "INVALID_PRICE" }
        val status = when {
            gaps.isEmpty() -> ExecutionDataStatus.GOOD
            warmingUp && input.microSampleCount >= MIN_MICRO_SAMPLES_WARMUP && !hardMissing -> ExecutionDataStatus.WARMING_UP
            hardMissing -> ExecutionDataStatus.MISSING
            else -> ExecutionDataStatus.DEGRADED
        }
        return ExecutionDataAssessment(
            status = status,
            gaps = gaps.distinct(),
            microSampleCount = input.microSampleCount,
            orderbookPresent = input.orderbookPresent,
            usedCandleProxy = input.usedCandleProxyForMicro,
            shortEdgeReliable = status == ExecutionDataStatus.GOOD && !input.usedCandleProxyForMicro
        )
    }

    /**
     * Sorts samples by time and drops non-positive prices and samples later than now; with no
     * samples left or a non-positive current price, default metrics are returned.
     */
    fun microFlow(samples: List<MicroMarketSample>, currentPrice: Double, now: Long = System.currentTimeMillis()): MicroFlowMetrics {
        val valid = samples.sortedBy { it.time }.filter { it.price > 0.0 && it.time <= now }
        if (valid.isEmpty() || currentPrice <= 0.0) return MicroFlowMetrics()
        fun change(sec: Int): Double {
            // The base is the newest sample at least sec seconds old; example: base 100 and
            // current 101 give 1.0 percent, and with no sample that old the return is 0.
            val base = valid.lastOrNull { it.time <= now - sec * 1000L } ?: return 0.0
            return ((currentPrice / base.price) - 1.0) * 100.0
        }
        fun volume(sec: Int): Double {
            val from = now - sec * 1000L
            // Sums volume inside the last sec seconds, inclusive of the boundary, treating
            // negative volumes as zero.
            return valid.filter { it.time >= from }.sumOf { it.volume.coerceAtLeast(0.0) }
        }
        // tradeIntensity is the count of samples in the last 60 seconds, not a volume.
        return MicroFlowMetrics(
            return10s = change(10),
            return30s = change(30),
            return1m = change(60),
            return3m = change(180),
            return5m = change(300),
            volume10s = volume(10),
            volume30s = volume(30),
            volume1m = volume(60),
            tradeIntensity = valid.count { it.time >= now - 60_000L }.toDouble()
        )
    }

    /**
     * An unusable book yields imbalance 0, sell pressure 1, buy pressure 0, depth change -100 and
     * stable false, in the order of the named call below.
     */
    fun orderbookPressure(current: OrderbookModel?, previous: OrderbookModel?): OrderbookPressureMetrics {
        if (current == null || current.bidPrice <= 0.0 || current.askPrice <= 0.0 || current.bidSize < 0.0 || current.askSize < 0.0) {
            return OrderbookPressureMetrics(0.0, 1.0, 0.0, -100.0, false)
        }
        val total = current.bidSize + current.askSize
        // Bid share of the top sizes; example bid 3 and ask 1 give 0.75, and both zero give a
        // neutral 0.5.
        val imbalance = if (total > 0.0) current.bidSize / total else 0.5
        val previousTotal = previous?.let { it.bidSize + it.askSize }?.takeIf { it > 0.0 }
        // Percent change of total top size against the previous book, e.g. 4 versus 5 gives -20;
        // no previous book or an empty one gives 0.
        val depthChange = previousTotal?.let { (total / it - 1.0) * 100.0 } ?: 0.0
        // The bid counts as vanished when it shrinks below 30 percent of its previous size, e.g.
        // 10 to 2.5.
        val bidDisappeared = previous != null && previous.bidSize > 0.0 && current.bidSize / previous.bidSize < 0.30
        // Spread is measured against the ask price; a crossed book gives a negative value and so
        // marks the book unstable.
        val spread = ((current.askPrice - current.bidPrice) / current.askPrice) * 100.0
        return OrderbookPressureMetrics(
            imbalance = imbalance,
            sellPressure = 1.0 - imbalance,
            buyPressure = imbalance,
            depthChangePercent = depthChange,
            stable = !bidDisappeared && !spread.isInfinite() && !spread.isNaN() && spread >= 0.0
        )
    }

    /**
     * Rules are checked in order and the first match wins. Example: 30s 0.2, 1m 0.5, 3m 0.6, slope
     * 0 give differences 0.3 and 0.1, which is ACCELERATING.
     */
    fun momentumState(return30s: Double, return1m: Double, return3m: Double, momentumSlope: Double): MicroMomentumState {
        val v30 = return30s
        val v1Minus30 = return1m - return30s
        val v3Minus1 = return3m - return1m
        return when {
            v30 > 0.0 && v1Minus30 > 0.0 && v3Minus1 >= -0.05 && momentumSlope > -0.05 -> MicroMomentumState.ACCELERATING
            v30 > 0.0 && v1Minus30 > -0.10 && v3Minus1 > -0.20 -> MicroMomentumState.STABLE
            // Reached only when both rising rules failed; needs a positive 3m return plus a sharp
            // 1m-versus-30s drop or a slope below -0.15.
            return3m > 0.0 && (v1Minus30 < -0.20 || momentumSlope < -0.15) -> MicroMomentumState.DECELERATING
            return30s < 0.0 && return1m < 0.0 && return3m < 0.0 -> MicroMomentumState.REVERSING
            else -> MicroMomentumState.UNKNOWN
        }
    }

    fun volatilityRegime(shortVolatilityPercent: Double, atrPercent: Double): MicroVolatilityRegime {
        // The larger measure decides; maxOf on Double returns NaN if either is NaN, which lands in
        // CHAOTIC. Example 3.0 and 1.0 give ACTIVE.
        val vol = maxOf(shortVolatilityPercent, atrPercent)
        return when {
            vol.isInfinite() || vol.isNaN() || vol > 8.0 -> MicroVolatilityRegime.CHAOTIC
            vol > 5.0 -> MicroVolatilityRegime.EXTREME
            vol > 2.5 -> MicroVolatilityRegime.ACTIVE
            vol > 0.8 -> MicroVolatilityRegime.NORMAL
            else -> MicroVolatilityRegime.CALM
        }
    }

    /**
     * Builds the data assessment, momentum and volatility buckets, acceleration-adjusted
     * projections and short edge, then reason codes, score and confidence, and finally the state,
     * market state and holding horizon.
     */
    fun evaluate(
        input: ScalpingExecutionInput,
        minShortNetEdgePercent: Double = 0.15,
        safetyMargin: Double = 1.35,
        minimumExecutionScore: Double = 60.0,
        maximumSpreadPercent: Double = 0.70,
        priceMovedAwayAtrMultiple: Double = 1.5
    ): ScalpingExecutionDecision {
        val dataAssessment = assessExecutionData(input)
        val momentum = momentumState(input.return30s, input.return1m, input.return3m, input.momentumSlope)
        val volatility = volatilityRegime(input.shortVolatilityPercent, input.atrPercent)
        // An extra 0.15 percent slippage is charged when the bid share falls below 0.35.
        val microSlippage = if (input.orderbookImbalance < 0.35) 0.15 else 0.0
        // Acceleration is clamped to plus or minus 2 and added with larger weights for longer
        // horizons; acceleration 1 adds 0.25, 0.35, 0.50 and 0.65, and acceleration 5 is treated
        // as 2.
        val accelerationAdd = input.momentumAcceleration.coerceIn(-2.0, 2.0)
        val projected30 = input.return30s + accelerationAdd * 0.25
        val projected1m = input.return1m + accelerationAdd * 0.35
        val projected3m = input.return3m + accelerationAdd * 0.50
        val projected5m = input.return5m + accelerationAdd * 0.65
        // A negative spread is raised to zero before costs are applied; only finalShortEdgePercent
        // feeds the later checks.
        val edge = EntryUrgencyAudit.shortEdgeBreakdown(projected30, projected1m, projected3m, projected5m, FEE_PERCENT, input.bidAskSpread.coerceAtLeast(0.0), DEFAULT_SLIPPAGE_PERCENT, microSlippage, safetyMargin)
        val shortNetEdge = edge.finalShortEdgePercent
        // Distance from the signal price as a percent of the current price, compared to ATR times
        // the multiple; example current 100, signal 97, ATR 1.5 gives 3 against 2.25, so moved
        // away.
        val movedAway = input.currentSignalPrice > 0.0 && input.atrPercent > 0.0 && abs(input.currentPrice - input.currentSignalPrice) / input.currentPrice * 100.0 >= input.atrPercent * priceMovedAwayAtrMultiple
        val reasons = mutableListOf<String>()
        // Data gap codes go first, so they lead the final reason list.
        reasons += dataAssessment.gaps

        if (input.buyPressure > input.sellPressure && input.depthChangePercent >= -5.0) reasons += "BUY_PRESSURE_RISING"
        if (input.bidAskSpread in 0.0..maximumSpreadPercent) reasons += "SPREAD_GOOD"
        if (momentum == MicroMomentumState.ACCELERATING) reasons += "MOMENTUM_ACCELERATING"
        if (momentum == MicroMomentumState.DECELERATING) reasons += "MOMENTUM_DECELERATING"
        if (momentum == MicroMomentumState.REVERSING) reasons += "MOMENTUM_REVERSING"
        if (input.pullbackState in setOf(PullbackState.PULLBACK_STABILIZING, PullbackState.REACCELERATION, PullbackState.ENTRY_READY)) reasons += "PULLBACK_CONFIRMED"
        if (input.retestState == BreakoutRetestState.RETEST_CONFIRMED) reasons += "RETEST_CONFIRMED"
        if (input.emaDistancePercent < 2.0 && input.chaseScore < 50.0) reasons += "NOT_OVEREXTENDED"
        if (input.orderbookImbalance >= 0.55) reasons += "ORDERBOOK_BUY_SUPPORT"
        if (input.derivativesAvailable && input.derivativesSentiment >= 65.0) reasons += "DERIVATIVES_BULLISH"
        if (input.derivativesAvailable && input.derivativesPositioningState == DerivativesPositioningState.CROWDED_LONG) reasons += "CROWDED_LONG"
        if (input.derivativesAvailable && input.longSqueezeRisk >= 65.0) reasons += "LONG_SQUEEZE_RISK"
        if (input.derivativesAvailable && input.spotFuturesDivergence == SpotFuturesDivergence.DIVERGENCE) reasons += "SPOT_FUTURES_DIVERGENCE"
        if (input.depthChangePercent < -30.0 || !input.orderbookStable) reasons += "ORDERBOOK_UNSTABLE"
        if (volatility == MicroVolatilityRegime.CHAOTIC) reasons += "MICRO_VOLATILITY_CHAOTIC"
        if (movedAway) reasons += "PRICE_MOVED_AWAY"
        if (movedAway) reasons += "ENTRY_WINDOW_CLOSED"
        // Sell pressure must exceed buy pressure by more than 0.20 on its own to invalidate the
        // setup.
        if (momentum == MicroMomentumState.REVERSING || input.sellPressure > input.buyPressure + 0.20) reasons += "SETUP_INVALIDATED"
        if (shortNetEdge < minShortNetEdgePercent) reasons += "SCALP_EDGE_TOO_SMALL"
        if (!dataAssessment.shortEdgeReliable) reasons += "SHORT_EDGE_UNRELIABLE_PARTIAL_DATA"

        // Score starts neutral at 50. Example: buy 0.7 and sell 0.3 add 12, imbalance 0.8 adds 7.2
        // and entry timing 80 adds 10.5.
        var score = 50.0
        score += when (momentum) { MicroMomentumState.ACCELERATING -> 20.0; MicroMomentumState.STABLE -> 7.0; MicroMomentumState.DECELERATING -> -14.0; MicroMomentumState.REVERSING -> -25.0; MicroMomentumState.UNKNOWN -> 0.0 }
        val buyPressureScore = ((input.buyPressure - input.sellPressure) * 30.0).coerceIn(-15.0, 15.0)
        val pressureStructureScore = ((input.orderbookImbalance - 0.50) * 24.0).coerceIn(-12.0, 12.0)
        val volatilityPenalty = when (volatility) { MicroVolatilityRegime.CALM -> 0.0; MicroVolatilityRegime.NORMAL -> 0.0; MicroVolatilityRegime.ACTIVE -> 4.0; MicroVolatilityRegime.EXTREME -> 12.0; MicroVolatilityRegime.CHAOTIC -> 30.0 }
        score += buyPressureScore
        score += pressureStructureScore
        score += (input.entryTimingScore - 50.0) * 0.35
        score += input.netEdge.coerceIn(-5.0, 5.0) * 2.0
        if (input.derivativesAvailable) {
            // Sentiment 75 adds 3 points; derivatives terms apply only when that data is
            // available.
            score += (input.derivativesSentiment - 50.0) * 0.12
            score -= input.derivativesRisk * 0.12
            if (input.globalLeadState == GlobalLeadState.BYBIT_LEADING && input.derivativesSentiment > 55.0) score += 4.0
        }
        score -= input.chaseScore.coerceAtLeast(0.0) * 0.30
        score -= volatilityPenalty
        if (!input.orderbookStable) score -= 12.0
        if (movedAway) score -= 18.0
        if (!dataAssessment.shortEdgeReliable) score -= 15.0
        // Clamped last, so penalties can push a raw score below zero before it is floored.
        score = score.coerceIn(0.0, 100.0)

        // Confidence starts at 52 and mixes data coverage, book stability, regime knowledge and
        // market health.
        var confidence = 52.0
        if (input.tradeIntensity > 0.0) confidence += 8.0
        if (input.orderbookStable) confidence += 10.0 else confidence -= 20.0
        if (input.marketRegime != MarketRegime.UNKNOWN) confidence += 5.0 else confidence -= 5.0
        // Market health 90 adds 3 and health 40 subtracts 4.5; the bonus is capped at 5 and the
        // penalty at 12.
        confidence += ((input.marketHealth - 70.0) * 0.15).coerceIn(-12.0, 5.0)
        if (input.aiScore >= 70.0) confidence += 5.0
        if (input.derivativesAvailable) confidence += 8.0 else confidence -= 5.0
        confidence -= when (dataAssessment.status) {
            ExecutionDataStatus.GOOD -> 0.0
            ExecutionDataStatus.WARMING_UP -> 12.0
            ExecutionDataStatus.DEGRADED -> 20.0
            ExecutionDataStatus.MISSING -> 35.0
        }
        confidence = confidence.coerceIn(0.0, 100.0)

        // Spread over twice the maximum, 1.4 percent with defaults, or an empty side of the book
        // blocks entry outright.
        val hardAvoid = !input.dataQualityGood || input.marketHealth < 40.0 || input.bidAskSpread > maximumSpreadPercent * 2.0 || input.bidDepth <= 0.0 || input.askDepth <= 0.0 || volatility == MicroVolatilityRegime.CHAOTIC
        val trueChaseRisk = input.chaseScore >= 90.0 || (momentum == MicroMomentumState.DECELERATING && input.chaseScore >= 70.0) || (input.derivativesAvailable && input.longSqueezeRisk >= 80.0 && input.chaseScore >= 70.0)
        if (trueChaseRisk) reasons += "CHASE_RISK_CONFIRMED"
        // The first matching rule wins, so data status outranks hardAvoid: chaotic markets with
        // warming data still report WARMING_UP. Because shortEdgeReliable needs GOOD status, a
        // DEGRADED assessment that passes the avoid checks ends as DATA_INSUFFICIENT, and
        // ENTER_NOW is possible only with GOOD data.
        val state = when {
            dataAssessment.status == ExecutionDataStatus.WARMING_UP -> ScalpingExecutionState.WARMING_UP
            dataAssessment.status == ExecutionDataStatus.MISSING -> ScalpingExecutionState.DATA_INSUFFICIENT
            hardAvoid -> ScalpingExecutionState.AVOID
            trueChaseRisk -> ScalpingExecutionState.CHASE_RISK
            input.derivativesAvailable && input.derivativesRisk >= 85.0 -> ScalpingExecutionState.AVOID
            !dataAssessment.shortEdgeReliable -> ScalpingExecutionState.DATA_INSUFFICIENT
            input.netEdge <= 0.0 -> ScalpingExecutionState.NO_EDGE
            shortNetEdge < minShortNetEdgePercent -> ScalpingExecutionState.NO_EDGE
            movedAway -> ScalpingExecutionState.TOO_LATE
            input.entryTimingScore < 35.0 -> ScalpingExecutionState.TOO_LATE
            input.pullbackState == PullbackState.PULLBACK -> ScalpingExecutionState.WAIT_PULLBACK
            input.retestState == BreakoutRetestState.WAITING_RETEST -> ScalpingExecutionState.WAIT_RETEST
            momentum == MicroMomentumState.DECELERATING -> ScalpingExecutionState.WAIT_REACCELERATION
            // Even a passing score and at least 55 confidence give ENTER_NOW only with
            // ACCELERATING or STABLE momentum.
            score >= minimumExecutionScore && confidence >= 55.0 -> if (momentum == MicroMomentumState.ACCELERATING || momentum == MicroMomentumState.STABLE) ScalpingExecutionState.ENTER_NOW else ScalpingExecutionState.WAIT
            else -> ScalpingExecutionState.WAIT
        }
        when (state) {
            ScalpingExecutionState.CHASE_RISK -> if (!reasons.contains("CHASE_RISK_CONFIRMED")) reasons += "CHASE_RISK_CONFIRMED"
            ScalpingExecutionState.WARMING_UP -> reasons += "WARMING_UP_EXECUTION_DATA"
            ScalpingExecutionState.DATA_INSUFFICIENT -> if (dataAssessment.gaps.isEmpty()) reasons += "UNKNOWN_EXECUTION_DATA_GAP"
            // The generic wait code is added only when no reason starts with MOMENTUM or WAIT or
            // contains SCORE.
            ScalpingExecutionState.WAIT -> if (reasons.none { it.startsWith("MOMENTUM") || it.startsWith("WAIT") || it.contains("SCORE") }) reasons += "EXECUTION_WAIT_CONDITIONS"
            else -> Unit
        }
        // Guarantees at least one reason code by naming the state itself.
        if (reasons.isEmpty()) reasons += "STATE_${state.name}"

        val marketState = when (state) {
            ScalpingExecutionState.ENTER_NOW -> ScalpingMarketState.SCALP_READY
            ScalpingExecutionState.CHASE_RISK -> ScalpingMarketState.CHASE
            ScalpingExecutionState.WAIT_REACCELERATION, ScalpingExecutionState.WAIT -> ScalpingMarketState.WAIT
            ScalpingExecutionState.WARMING_UP -> ScalpingMarketState.WAIT
            ScalpingExecutionState.WAIT_PULLBACK -> ScalpingMarketState.WAIT
            ScalpingExecutionState.WAIT_RETEST -> ScalpingMarketState.WAIT
            ScalpingExecutionState.TOO_LATE -> ScalpingMarketState.EXHAUSTED
            ScalpingExecutionState.NO_EDGE -> ScalpingMarketState.WATCH
            ScalpingExecutionState.DATA_INSUFFICIENT -> ScalpingMarketState.WAIT
            // AVOID splits on market health: below 40 is TOXIC, otherwise COOLDOWN.
            ScalpingExecutionState.AVOID -> if (input.marketHealth < 40.0) ScalpingMarketState.TOXIC else ScalpingMarketState.COOLDOWN
        }
        // Shortest horizon whose projection is not beaten by the next longer ones
        val recommendedHorizonSeconds = when {
            // Example: projections 0.2, 0.4, 0.3, 0.5 fail the 30s test because 0.2 is below 0.4
            // and pick 60 since 0.4 is at least 0.3; the 30s test ignores the 5m projection.
            projected30 >= projected1m && projected30 >= projected3m -> 30
            projected1m >= projected3m -> 60
            projected3m >= projected5m -> 180
            else -> 300
        }

        // entryWindowOpen needs ENTER_NOW plus no price drift and a reliable short edge, so it can
        // only be true in that one state.
        return ScalpingExecutionDecision(
            executionScore = score,
            executionConfidence = confidence,
            state = state,
            marketState = marketState,
            momentumState = momentum,
            volatilityRegime = volatility,
            shortNetEdge = shortNetEdge,
            expectedMove30s = projected30,
            expectedMove1m = projected1m,
            expectedMove3m = projected3m,
            expectedMove5m = projected5m,
            recommendedHorizonSeconds = recommendedHorizonSeconds,
            orderbookStable = input.orderbookStable,
            reasonCodes = reasons.distinct(),
            entryWindowOpen = state == ScalpingExecutionState.ENTER_NOW && !movedAway && dataAssessment.shortEdgeReliable,
            priceMovedAway = movedAway,
            shortEdgeBreakdown = edge,
            executionDataStatus = dataAssessment.status,
            executionDataGaps = dataAssessment.gaps,
            shortEdgeReliable = dataAssessment.shortEdgeReliable
        )
    }
    /**
     * Sample count at which INSUFFICIENT_MICRO_SAMPLES stops being reported.
     */
    const val MIN_MICRO_SAMPLES_ENTER = 8
    /**
     * Smallest sample count that can produce WARMING_UP instead of DEGRADED.
     */
    const val MIN_MICRO_SAMPLES_WARMUP = 3
    /**
     * Ticker and orderbook age limits in milliseconds; older data adds a STALE_ gap.
     */
    const val MAX_TICKER_AGE_MS = 30_000L
    const val MAX_ORDERBOOK_AGE_MS = 5_000L
}
