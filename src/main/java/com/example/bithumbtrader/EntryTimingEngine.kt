/*
 * Decides whether a buy candidate's price has already run too far to be chased, using recent
 * candles, an optional order book and the strategy score history. evaluate turns returns, ATR, EMA
 * and VWAP distance, volume, wick and spread into a capped chase score and a timing score built by
 * penalties and bonuses from a base of 62. It then classifies pullback, retest and overall timing
 * states and packs them into an EntryTimingEvaluation. gate reads only that evaluation, so
 * evaluate must run first. The object keeps no state; each result comes only from the arguments
 * and the system clock.
 */
package com.example.bithumbtrader

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 진입 위치 계층.
 *
 * 전략 점수는 그대로 두고, 그 후보를 실제로 추격 진입해도 되는지 별도로 판단한다.
 * LiveTraderEngine/MirrorTradingEngine/BithumbRestClient를 직접 호출하지 않는다.
 */
object EntryTimingEngine {
    /**
     * Most metrics come from candles; strategyCandles only feed the 20-period EMA. The score
     * history, current score and threshold only feed score velocity and signal lag. Regime and
     * health appear only in the reason text.
     */
    fun evaluate(
        currentPrice: Double,
        candles: List<CandleModel>,
        strategyCandles: List<CandleModel> = candles,
        orderbook: OrderbookModel? = null,
        marketRegime: MarketRegime = MarketRegime.UNKNOWN,
        marketHealth: MarketHealthScore = MarketHealthScore(),
        scoreHistory: List<ScorePoint> = emptyList(),
        currentStrategyScore: Double = 0.0,
        scoreThreshold: Double = 75.0
    ): EntryTimingEvaluation {
        // Score points at or after this instant are ignored when measuring score velocity.
        val now = System.currentTimeMillis()
        // Sorting makes last() the newest candle. Only the close is checked here, so volume, high
        // and low are clamped where they are used.
        val fresh = candles.sortedBy { it.timestamp }.filter { it.close.isFinite() && it.close > 0.0 }
        // Sixteen closes are the minimum that lets returnPercent reach 15 candles back. Otherwise
        // a neutral result is returned: chase 0, timing 50, NORMAL state and the sample-shortage
        // reason.
        if (currentPrice <= 0.0 || fresh.size < 16) {
            return EntryTimingEvaluation(
                0.0, 50.0, EntryTimingState.NORMAL, PullbackState.NONE, BreakoutRetestState.NONE,
                0.0, 0.0, false, false, false, 0.0, 0L, 0L, 0L, 0.0, 0.0,
                0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 50.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.5,
                "진입 타이밍 표본 부족 — 기존 전략 점수 유지"
            )
        }

        val closes = fresh.map { it.close }
        val recent = closes.takeLast(20)
        val high20 = recent.maxOrNull()
        val low20 = recent.minOrNull()
        // The newest close is excluded so that the current bar can sit above the level it is
        // breaking.
        val breakoutLine = closes.dropLast(1).takeLast(30).maxOrNull() ?: currentPrice
        val currentAtr = atr(fresh)
        val atrPercent = if (currentPrice > 0.0) currentAtr / currentPrice * 100.0 else 0.0
        // The strategy candles' EMA is preferred, and the traded candles' EMA is used only when
        // that result is not positive.
        val emaShort = Indicators.ema(strategyCandles.map { it.close }, 20).takeIf { it > 0.0 } ?: Indicators.ema(closes, 20)
        val emaDistance = if (emaShort > 0.0) (currentPrice / emaShort - 1.0) * 100.0 else 0.0
        val vwapValue = vwap(fresh)
        val vwapDistance = if (vwapValue > 0.0) (currentPrice / vwapValue - 1.0) * 100.0 else 0.0
        val reference = if (emaShort > 0.0) emaShort else currentPrice
        val extensionCore = min(reference, breakoutLine)
        val overextensionAtr = if (currentAtr > 0.0) (currentPrice - extensionCore) / currentAtr else 0.0
        val overextensionScore = ((overextensionAtr - 1.0) * 24.0).coerceIn(0.0, 100.0)

        // Offsets count candles back from the newest close, so r1 compares the current price with
        // the previous candle's close.
        val r1 = returnPercent(closes, 1, currentPrice)
        val r3 = returnPercent(closes, 3, currentPrice)
        val r5 = returnPercent(closes, 5, currentPrice)
        val r10 = returnPercent(closes, 10, currentPrice)
        val r15 = returnPercent(closes, 15, currentPrice)
        val rsiNow = Indicators.rsi(closes, 14)
        // RSI and MACD are compared with their values computed without the last five closes.
        val rsiPrior = if (closes.size > 5) Indicators.rsi(closes.dropLast(5), 14) else rsiNow
        val rsiSlope = rsiNow - rsiPrior
        val macdNow = Indicators.macd(closes)
        val macdPrior = if (closes.size > 5) Indicators.macd(closes.dropLast(5)) else macdNow
        val macdExtension = if (currentPrice > 0.0) (macdNow / currentPrice * 100.0).coerceIn(-20.0, 20.0) else 0.0
        // This is the last candle's return minus the average per-candle return of the two before
        // it. Example: r1 0.6 and r3 1.4 give 0.6 − 0.4 = 0.2.
        val recentFastAcceleration = r1 - (r3 - r1) / 2.0
        // True when a three-candle gain is positive but the last candle adds less than a third of
        // it. Example: r3 3.0 and r1 0.5 gives true.
        val momentumExhaustion = r3 > 0.0 && r1 < r3 / 3.0

        val averageVolume = averageVolume(fresh)
        val latestVolume = fresh.last().volume.coerceAtLeast(0.0)
        val previousVolume = fresh.getOrNull(fresh.size - 2)?.volume?.coerceAtLeast(0.0) ?: latestVolume
        // The average covers up to the last 20 positive volumes, including the newest one. With no
        // such volumes the spike stays at a neutral 1.0.
        val volumeSpike = if (averageVolume > 0.0) latestVolume / averageVolume else 1.0
        val volumeAcceleration = if (previousVolume > 0.0) (latestVolume / previousVolume - 1.0) * 100.0 else 0.0
        val range = (fresh.last().high - fresh.last().low).coerceAtLeast(0.0)
        // The body is the move from the previous close, not open to close, so wickRatio is the
        // share of the bar's range that this move does not explain.
        val body = abs(fresh.last().close - (fresh.getOrNull(fresh.size - 2)?.close ?: fresh.last().close))
        val wickRatio = if (range > 0.0) ((range - body) / range).coerceIn(0.0, 1.0) else 0.0
        // A book with no positive ask counts as a 99% spread, which costs 495 timing points and
        // forces the timing score to 0. With no book at all the spread is 0.
        val spread = orderbook?.let { book ->
            if (book.askPrice > 0.0) ((book.askPrice - book.bidPrice) / book.askPrice * 100.0).coerceAtLeast(0.0) else 99.0
        } ?: 0.0
        // Bid share of the top-of-book size: 0.5 is neutral, and above 0.5 means more bids.
        val bookImbalance = orderbook?.let { book ->
            val total = book.askSize + book.bidSize
            if (total > 0.0) book.bidSize / total else 0.5
        } ?: 0.5

        val breakoutDistance = if (breakoutLine > 0.0) (currentPrice / breakoutLine - 1.0) * 100.0 else 0.0
        // All five conditions must hold: a 4% three-candle rise, 2.5× volume, a body of at least
        // 55% of the range, RSI ≥ 78 and at least 2.5% above the EMA.
        val parabolicMove = r3 >= 4.0 && volumeSpike >= 2.5 && body >= range * 0.55 && rsiNow >= 78.0 && emaDistance >= 2.5
        val exhaustionSignal = (r3 >= 2.0 || r5 >= 4.0) && momentumExhaustion && (rsiNow >= 78.0 || overextensionAtr >= 2.0)
        // Heavy volume while price stalls and volume has stopped accelerating by more than 20%.
        val volumeClimax = volumeSpike >= 3.0 && r3 >= 2.5 && r1 < r3 / 3.0 && volumeAcceleration <= 20.0

        // The EMA5 comes from the traded closes, while emaShort may come from the strategy
        // candles.
        val trendDetected = Indicators.ema(closes, 5) > emaShort && r5 > 0.0
        // Example: atrPercent 1.0 makes the band 1.5%; quiet markets keep a 1.2% floor.
        val pullbackThreshold = max(1.2, atrPercent * 1.5)
        // A pullback needs an uptrend, a price at least 0.5% below the 20-candle high close, and a
        // price near either the EMA or the breakout line.
        val pullback = trendDetected &&
            currentPrice <= (high20?.times(0.995) ?: currentPrice) &&
            (abs(emaDistance) <= pullbackThreshold || abs(breakoutDistance) <= max(1.0, atrPercent))
        // Each stage requires the one before it, so reacceleration implies stabilizing, which
        // implies pullback.
        val stabilizing = pullback && abs(r1) <= max(0.7, atrPercent) && volumeSpike in 0.65..1.8 && wickRatio >= 0.25
        val reacceleration = stabilizing && r1 > 0.0 && r3 > r5 / 2.5 && volumeSpike >= 0.8

        val retestWindow = max(1.0, atrPercent)
        // Any price above the breakout line waits for a retest. A confirmed retest, within
        // ±max(1%, ATR%) with a rising last candle, takes precedence below.
        val pendingRetest = breakoutDistance > 0.0
        val retestConfirmed = breakoutLine > 0.0 && breakoutDistance <= retestWindow && breakoutDistance >= -retestWindow &&
            r1 > 0.0 && volumeSpike >= 0.7 && !exhaustionSignal

        // Checks run from the most advanced pullback stage down, so the first match wins.
        val pullbackState = when {
            reacceleration -> PullbackState.REACCELERATION
            stabilizing -> PullbackState.PULLBACK_STABILIZING
            pullback -> PullbackState.PULLBACK
            trendDetected && overextensionAtr > 1.5 -> PullbackState.EXTENDED
            trendDetected -> PullbackState.TREND_DETECTED
            else -> PullbackState.NONE
        }
        val retestState = when {
            retestConfirmed -> BreakoutRetestState.RETEST_CONFIRMED
            pendingRetest -> BreakoutRetestState.WAITING_RETEST
            else -> BreakoutRetestState.NONE
        }

        // Each component is capped so that no single signal dominates the chase score.
        val chaseScore = (
            ((r3 / 5.0) * 25.0).coerceIn(0.0, 25.0) +
            ((r5 / 8.0) * 20.0).coerceIn(0.0, 20.0) +
            ((r10 / 12.0) * 10.0).coerceIn(0.0, 10.0) +
            ((r15 / 15.0) * 5.0).coerceIn(0.0, 5.0) +
            (((emaDistance - 1.5) / 5.0) * 12.0).coerceIn(0.0, 12.0) +
            (((overextensionAtr - 1.0) / 3.0) * 10.0).coerceIn(0.0, 10.0) +
            (((rsiNow - 70.0) / 20.0) * 8.0).coerceIn(0.0, 8.0) +
            (((volumeSpike - 1.5) / 3.0) * 5.0).coerceIn(0.0, 5.0) +
            (if (parabolicMove) 5.0 else if (exhaustionSignal) 5.0 else 0.0)
        ).coerceIn(0.0, 100.0)

        // A reaccelerating pullback collects both +18 and +8, because reacceleration implies
        // stabilizing. The book term reaches its ±8 cap only at a bid share near 0.94 or 0.06.
        var timingScore = 62.0
        timingScore -= overextensionScore * 0.28
        if (parabolicMove) timingScore -= 22.0
        if (exhaustionSignal) timingScore -= 18.0
        if (volumeClimax) timingScore -= 14.0
        timingScore -= (rsiNow - 82.0).coerceAtLeast(0.0) * 1.5
        timingScore -= spread.coerceAtLeast(0.0) * 5.0
        if (pullbackState == PullbackState.REACCELERATION) timingScore += 18.0
        if (retestState == BreakoutRetestState.RETEST_CONFIRMED) timingScore += 12.0
        if (stabilizing) timingScore += 8.0
        timingScore += ((bookImbalance - 0.5) * 18.0).coerceIn(-8.0, 8.0)
        val entryTimingScore = timingScore.coerceIn(0.0, 100.0)

        val scoreVelocityValue = scoreVelocity(scoreHistory, now, currentStrategyScore, scoreThreshold)
        val lag = signalLag(fresh, scoreHistory, scoreThreshold)

        // Order matters: chase conditions override extension, and SAFE_ENTRY also needs the
        // extension to stay under 1.25 ATR.
        val state = when {
            chaseScore >= 85.0 || (parabolicMove && exhaustionSignal) -> EntryTimingState.EXTREME_CHASE
            chaseScore >= 65.0 || parabolicMove -> EntryTimingState.CHASE
            overextensionAtr >= 1.75 || rsiNow >= 82.0 || volumeClimax -> EntryTimingState.EXTENDED
            entryTimingScore >= 72.0 && overextensionAtr < 1.25 -> EntryTimingState.SAFE_ENTRY
            else -> EntryTimingState.NORMAL
        }

        // The Korean fallback, meaning a healthy entry position, is used only when no flag fired.
        val reason = buildList {
            if (parabolicMove) add("PARABOLIC_MOVE")
            if (exhaustionSignal) add("MOMENTUM_EXHAUSTION")
            if (volumeClimax) add("VOLUME_CLIMAX")
            if (overextensionAtr >= 1.75) add("OVEREXTENDED(${"%.2f".format(overextensionAtr)}ATR)")
            if (reacceleration) add("REACCELERATION")
            if (retestConfirmed) add("RETEST_CONFIRMED")
            if (isEmpty()) add("건강한 진입 위치")
        }.joinToString(" · ")

        val shadowComparison = EntryShadowComparisonEngine.summary(closes)

        return EntryTimingEvaluation(
            chaseScore = chaseScore,
            entryTimingScore = entryTimingScore,
            state = state,
            pullbackState = pullbackState,
            retestState = retestState,
            overextensionAtr = overextensionAtr,
            overextensionScore = overextensionScore,
            parabolicMove = parabolicMove,
            momentumExhaustion = exhaustionSignal,
            volumeClimax = volumeClimax,
            scoreVelocityPerMinute = scoreVelocityValue,
            signalLagMs = lag.first,
            priceMoveStartTime = lag.second,
            scoreCrossTime = lag.third,
            preEntry1mReturn = r1,
            preEntry3mReturn = r3,
            preEntry5mReturn = r5,
            preEntry10mReturn = r10,
            preEntry15mReturn = r15,
            distanceFromEmaPercent = emaDistance,
            distanceFromVwapPercent = vwapDistance,
            volumeSpike = volumeSpike,
            volumeAcceleration = volumeAcceleration,
            rsi = rsiNow,
            rsiSlope = rsiSlope,
            macdExtension = macdExtension,
            momentumAcceleration = recentFastAcceleration,
            breakoutDistancePercent = breakoutDistance,
            atrPercent = atrPercent,
            spreadPercent = spread,
            orderbookImbalance = bookImbalance,
            reason = "$reason · 국면=${marketRegime.name} · Health=${marketHealth.score.toInt()} · Shadow=$shadowComparison"
        )
    }

    /**
     * Checks run from harshest to mildest, so an extreme chase is rejected outright before a plain
     * chase is told to wait for a pullback. A disabled gate allows every candidate.
     */
    fun gate(
        evaluation: EntryTimingEvaluation,
        enabled: Boolean = true,
        rejectScore: Double = 80.0,
        extremeScore: Double = 90.0,
        minimumScore: Double = 45.0,
        maxExtensionAtr: Double = 1.75
    ): EntryTimingGateDecision {
        if (!enabled) return EntryTimingGateDecision(true)
        if (evaluation.state == EntryTimingState.EXTREME_CHASE || evaluation.chaseScore >= extremeScore) {
            return EntryTimingGateDecision(
                allowed = false,
                waitStatus = CandidateStatus.REJECTED,
                reason = "REJECTED_CHASE_ENTRY: Chase ${evaluation.chaseScore.toInt()} / Timing ${evaluation.entryTimingScore.toInt()}"
            )
        }
        if (evaluation.state == EntryTimingState.CHASE || evaluation.chaseScore >= rejectScore) {
            return EntryTimingGateDecision(
                allowed = false,
                waitStatus = CandidateStatus.WAIT_PULLBACK,
                reason = "WAIT_PULLBACK: Chase ${evaluation.chaseScore.toInt()} / Timing ${evaluation.entryTimingScore.toInt()}"
            )
        }
        // The wait reason prefers a pending retest, then momentum exhaustion, and otherwise asks
        // for reconfirmation.
        if (evaluation.state == EntryTimingState.EXTENDED || evaluation.overextensionAtr >= maxExtensionAtr || evaluation.entryTimingScore < minimumScore) {
            val status = when {
                evaluation.retestState == BreakoutRetestState.WAITING_RETEST -> CandidateStatus.WAIT_RETEST
                evaluation.momentumExhaustion -> CandidateStatus.WAIT_MOMENTUM
                else -> CandidateStatus.WAIT_RECONFIRMATION
            }
            return EntryTimingGateDecision(
                allowed = false,
                waitStatus = status,
                reason = "ENTRY_TIMING_WAIT: ${evaluation.reason} · Timing ${evaluation.entryTimingScore.toInt()}"
            )
        }
        return EntryTimingGateDecision(
            allowed = true,
            reason = "ENTRY_TIMING_PASS: Timing ${evaluation.entryTimingScore.toInt()} · Chase ${evaluation.chaseScore.toInt()}"
        )
    }

    /**
     * The anchor is the last point in list order that is earlier than now, not necessarily the
     * latest by time. Elapsed time is at least 1 ms. Example: 60 five minutes ago and 75 now give
     * 3 points per minute.
     */
    fun scoreVelocity(history: List<ScorePoint>, now: Long, currentScore: Double, threshold: Double): Double {
        val anchor = history.filter { it.time < now }.lastOrNull() ?: return 0.0
        val elapsedMinutes = (now - anchor.time).coerceAtLeast(1L) / 60_000.0
        val value = (currentScore - anchor.score) / elapsedMinutes
        return if (value.isFinite()) value else 0.0
    }

    private fun returnPercent(closes: List<Double>, minutesAgo: Int, current: Double): Double {
        // A shorter list, or a non-positive anchor close, yields 0 instead of an error.
        val anchor = closes.getOrNull(closes.size - 1 - minutesAgo) ?: return 0.0
        return if (anchor > 0.0) (current / anchor - 1.0) * 100.0 else 0.0
    }
    /**
     * The average of an empty list is NaN, which the takeIf turns into 0.
     */
    private fun averageVolume(candles: List<CandleModel>): Double = candles.map { it.volume }.filter { it.isFinite() && it > 0.0 }.takeLast(20).average().takeIf { it.isFinite() && it > 0.0 } ?: 0.0
    private fun atr(candles: List<CandleModel>): Double {
        // Twenty-one candles give up to 20 true ranges. Zero or non-finite ranges are dropped
        // before averaging.
        val rows = candles.takeLast(21)
        if (rows.size < 2) return 0.0
        val values = rows.zipWithNext { previous, current ->
            max(current.high - current.low, max(abs(current.high - previous.close), abs(current.low - previous.close)))
        }.filter { it.isFinite() && it > 0.0 }
        return values.average().takeIf { it.isFinite() } ?: 0.0
    }
    private fun vwap(candles: List<CandleModel>): Double {
        // Weighted by closes rather than typical price over the last 20 candles; a window with no
        // volume gives 0.
        val rows = candles.takeLast(20)
        val volume = rows.sumOf { it.volume.coerceAtLeast(0.0) }
        return if (volume > 0.0) rows.sumOf { it.close * it.volume.coerceAtLeast(0.0) } / volume else 0.0
    }
    /**
     * Returns the lag, the move start and the cross time, each 0 when not found.
     */
    private fun signalLag(candles: List<CandleModel>, history: List<ScorePoint>, threshold: Double): Triple<Long, Long, Long> {
        val lastCandle = candles.lastOrNull() ?: return Triple(0L, 0L, 0L)
        val anchorIndex = (candles.size - 1 - 15).coerceAtLeast(0)
        val oldPrice = candles.getOrNull(anchorIndex)?.close ?: lastCandle.close
        // The candles from the one 15 back onward are searched for the first close at least 2%
        // above the close 15 candles back.
        val moveStart = candles.drop(anchorIndex).firstOrNull { it.close >= oldPrice * 1.02 }?.timestamp ?: 0L
        // This takes the first point in list order at or above the threshold, whatever its age.
        val cross = history.firstOrNull { it.score >= threshold }?.time ?: 0L
        // Lag is reported only when the score crossed after the price move had started; otherwise
        // it is 0.
        val lag = if (moveStart > 0L && cross > moveStart) cross - moveStart else 0L
        return Triple(lag, moveStart, cross)
    }
}
