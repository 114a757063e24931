/*
 * Decides whether a market may be bought again after a profitable exit, and keeps per-market guard
 * state for that decision. onProfitExit starts a guard with an exit anchor and a cooldown, and
 * evaluate scores each later signal against that anchor. evaluate returns an allow or deny
 * verdict, reason codes and the next state. afterReentryBuy clears the guard once a re-entry is
 * bought, and onReentryLoss records profit given back and blocks the market again. Every function
 * returns a new state, and the caller persists it.
 */
package com.example.bithumbtrader

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object SmartReentryEngine {

    /**
     * Returns the verdict together with the state to persist; the caller is expected to save
     * nextState.
     */
    fun evaluate(
        state: SmartReentryState?,
        signal: StrategySignalModel,
        now: Long = System.currentTimeMillis(),
        cooldownMinutes: Int = 10,
        scoreResetDrop: Double = 12.0,
        minimumQuality: Double = 62.0,
        maxRiskPercentOfProfit: Double = 100.0
    ): SmartReentryDecision {
        // No stored state means no earlier profit exit, so the signal passes with full quality,
        // and a fresh state is started for the market.
        if (state == null) {
            return SmartReentryDecision(
                allowed = true,
                status = ProfitReentryStatus.NONE,
                waveState = NewWaveState.NEW_WAVE_CONFIRMED,
                qualityScore = 100.0,
                sameWaveProbability = 0.0,
                newWaveConfidence = 100.0,
                reasonCodes = listOf("NO_PREVIOUS_PROFIT_EXIT"),
                nextState = SmartReentryState(market = signal.market)
            )
        }
        // After afterReentryBuy, or before any profit exit, the guard is inactive: the signal
        // passes and only its id and time are recorded.
        if (state.status == ProfitReentryStatus.NONE) {
            return SmartReentryDecision(
                allowed = true,
                status = ProfitReentryStatus.NONE,
                waveState = state.waveState,
                qualityScore = 100.0,
                sameWaveProbability = 0.0,
                newWaveConfidence = 100.0,
                reasonCodes = listOf("NO_ACTIVE_PROFIT_REENTRY_GUARD"),
                nextState = state.copy(lastSignalId = signal.signalId, lastSignalTime = signal.timestamp)
            )
        }

        // An active status without an anchor has nothing to compare against, so the signal passes
        // and the state is kept unchanged.
        val anchor = state.anchor
            ?: return SmartReentryDecision(
                allowed = true,
                status = ProfitReentryStatus.NONE,
                waveState = NewWaveState.NEW_WAVE_CONFIRMED,
                qualityScore = 100.0,
                sameWaveProbability = 0.0,
                newWaveConfidence = 100.0,
                reasonCodes = listOf("NO_ACTIVE_PROFIT_ANCHOR"),
                nextState = state
            )

        val reasons = mutableListOf<String>()
        // Integer division floors to whole minutes, e.g. 450,000 ms gives 7.0. An exit time in the
        // future gives 0.
        val elapsedMinutes = ((now - anchor.exitTime).coerceAtLeast(0L) / 60_000L).toDouble()
        val priceVsExit = if (anchor.exitPrice > 0.0) ((signal.currentPrice / anchor.exitPrice) - 1.0) * 100.0 else 0.0
        // Depth of the drop below the exit, measured in ATRs. The ATR floor of 0.10 keeps the
        // divisor above zero; for example, -2.0% with ATR 0.8 gives 2.5.
        val retraceAtr = if (priceVsExit < 0.0) abs(priceVsExit) / signal.entryAtrPercent.coerceAtLeast(0.10) else 0.0
        // The score must fall by at least the larger of the drop and the volatility, and the
        // threshold never goes below 30. For example, an exit score of 80, a drop of 12 and
        // volatility of 5 give a threshold of 68.
        val scoreResetThreshold = max(30.0, anchor.strategyScoreAtExit - max(scoreResetDrop, signal.volatilityPercent))
        val scoreResetObserved = signal.score <= scoreResetThreshold
        // A signal is new only if it is non-blank, differs from the signal consumed at exit, and
        // is later than the exit.
        val signalAdvanced = signal.signalId.isNotBlank() && signal.signalId != anchor.consumedSignalId && signal.timestamp > anchor.exitTime
        val pullbackStabilizing = signal.pullbackState in setOf("PULLBACK_STABILIZING", "REACCELERATION", "ENTRY_READY")
        val reacceleration = signal.pullbackState in setOf("REACCELERATION", "ENTRY_READY") &&
            signal.microMomentumState == "ACCELERATING"
        val stillSameWave = priceVsExit >= 0.0
        // Branch order matters: every reacceleration state is also in the stabilizing set, so
        // NEW_WAVE_CONFIRMED has to be tested before BASE_FORMING.
        val waveState = when {
            stillSameWave -> NewWaveState.SAME_WAVE
            reacceleration && signalAdvanced -> NewWaveState.NEW_WAVE_CONFIRMED
            pullbackStabilizing -> NewWaveState.BASE_FORMING
            retraceAtr > 0.25 -> NewWaveState.PULLBACK
            signalAdvanced -> NewWaveState.NEW_WAVE_CANDIDATE
            else -> NewWaveState.SAME_WAVE
        }
        // Can reach 107.5 before clamping. For example, 7 min gives 3.5, a retrace of 2.5 capped
        // at 2 gives 20, then 15+25+15, timing 70 gives 4 and scalp 60 gives 1.5, for a total of
        // 84.
        val pullbackScore =
            min(elapsedMinutes, 30.0) / 30.0 * 15.0 +
                retraceAtr.coerceIn(0.0, 2.0) / 2.0 * 20.0 +
                (if (pullbackStabilizing) 15.0 else 0.0) +
                (if (reacceleration) 25.0 else 0.0) +
                (if (signalAdvanced) 15.0 else 0.0) +
                ((signal.entryTimingScore - 50.0) * 0.20).coerceIn(-10.0, 10.0) +
                ((signal.scalpExecutionScore - 50.0) * 0.15).coerceIn(-7.5, 7.5)
        // A chase score below 35 earns a +10 bonus; from 35 up, a tenth of it is subtracted, e.g.
        // 50 gives -5.
        val chasePenalty = if (signal.chaseEntryScore >= 35.0) -signal.chaseEntryScore * 0.10 else 10.0
        val qualityScore = (pullbackScore + chasePenalty).coerceIn(0.0, 100.0)
        val sameWaveProbability = when {
            stillSameWave -> 0.90
            // A price less than one ATR below the exit still counts as likely the same wave.
            priceVsExit > -signal.entryAtrPercent.coerceAtLeast(0.10) -> 0.70
            else -> 0.35
        }
        // Without a confirmed new wave this can reach at most 65. For example, a quality of 94
        // with confirmation gives 61.1+35=96.1.
        val newWaveConfidence = (
            qualityScore * 0.65 +
                if (waveState == NewWaveState.NEW_WAVE_CONFIRMED) 35.0 else 0.0
            ).coerceIn(0.0, 100.0)
        val riskAmount = signal.estimatedInvestment?.takeIf { it > 0.0 } ?: 0.0
        // A realized profit of zero or less makes the ratio infinite, so the giveback check fails
        // for any finite limit. For example, risking 50,000 against a 40,000 profit gives 125%.
        val riskPctOfProfit = if (anchor.realizedProfit > 0.0) (riskAmount / anchor.realizedProfit) * 100.0 else Double.POSITIVE_INFINITY

        // Only the first failing check is reported
        if (now < state.cooldownUntil) reasons += "PROFIT_EXIT_COOLDOWN"
        else if (!signalAdvanced) reasons += "OLD_SIGNAL_REENTRY_BLOCKED"
        else if (stillSameWave) reasons += "REENTRY_ABOVE_EXIT_CHASE"
        else if (!scoreResetObserved) reasons += "SCORE_RESET_REQUIRED"
        else if (!pullbackStabilizing) reasons += "PULLBACK_STABILIZATION_REQUIRED"
        else if (!reacceleration) reasons += "REACCELERATION_REQUIRED"
        else if (signal.chaseEntryScore >= 70.0) reasons += "PROFIT_REENTRY_CHASE"
        else if (signal.shortHorizonNetEdge < 0.0) reasons += "NO_REENTRY_EDGE"
        else if (qualityScore < minimumQuality) reasons += "REENTRY_QUALITY_LOW"
        else if (riskPctOfProfit > maxRiskPercentOfProfit) reasons += "PROFIT_GIVEBACK_RISK"

        // These are the same conditions as the reason chain above, so an allowed signal leaves
        // reasons empty and reports REENTRY_READY.
        val allowed = now >= state.cooldownUntil &&
            scoreResetObserved &&
            signalAdvanced &&
            !stillSameWave &&
            pullbackStabilizing &&
            reacceleration &&
            signal.chaseEntryScore < 70.0 &&
            signal.shortHorizonNetEdge >= 0.0 &&
            qualityScore >= minimumQuality &&
            riskPctOfProfit <= maxRiskPercentOfProfit

        // Status is chosen separately from the reason code, so the two can differ. For example, an
        // old signal priced above the exit reports OLD_SIGNAL_REENTRY_BLOCKED with the status
        // REENTRY_REJECTED_CHASE.
        val status = when {
            allowed -> ProfitReentryStatus.REENTRY_READY
            now < state.cooldownUntil -> ProfitReentryStatus.PROFIT_EXIT_COOLDOWN
            stillSameWave || signal.chaseEntryScore >= 70.0 -> ProfitReentryStatus.REENTRY_REJECTED_CHASE
            !pullbackStabilizing -> ProfitReentryStatus.WAIT_PULLBACK
            !reacceleration -> ProfitReentryStatus.WAIT_REACCELERATION
            else -> ProfitReentryStatus.WAIT_NEW_SETUP
        }
        // Anchor, cooldown and profit fields are carried over unchanged, so rejected signals do
        // not reset the guard.
        val updated = state.copy(
            status = status,
            waveState = waveState,
            scoreResetObserved = scoreResetObserved,
            newSignalValid = signalAdvanced,
            lastSignalId = signal.signalId,
            lastSignalTime = signal.timestamp,
            reentryQualityScore = qualityScore,
            sameWaveProbability = sameWaveProbability,
            newWaveConfidence = newWaveConfidence,
            reentryRiskAmount = riskAmount
        )
        return SmartReentryDecision(
            allowed = allowed,
            status = status,
            waveState = waveState,
            qualityScore = qualityScore,
            sameWaveProbability = sameWaveProbability,
            newWaveConfidence = newWaveConfidence,
            reasonCodes = reasons.ifEmpty { listOf("REENTRY_READY") },
            nextState = updated
        )
    }

    /**
     * Builds a fresh guard, so only the loss chain, fees and slippage survive from the previous
     * state, and roundTrips is incremented by one. For example, a 10-minute cooldown ends 600,000
     * ms after exitTime.
     */
    fun onProfitExit(
        previous: SmartReentryState?,
        anchor: ProfitExitAnchor,
        cooldownMinutes: Int,
        marketSessionProfit: Double = anchor.realizedProfit
    ): SmartReentryState {
        return SmartReentryState(
            market = anchor.market,
            status = ProfitReentryStatus.PROFIT_EXIT_COOLDOWN,
            waveState = NewWaveState.SAME_WAVE,
            anchor = anchor,
            cooldownUntil = anchor.exitTime + cooldownMinutes * 60_000L,
            marketSessionRealizedProfit = marketSessionProfit,
            recentCycleProfit = anchor.realizedProfit,
            reentryLossChain = previous?.reentryLossChain ?: 0,
            roundTrips = (previous?.roundTrips ?: 0) + 1,
            fees = previous?.fees ?: 0.0,
            slippage = previous?.slippage ?: 0.0
        )
    }

    /**
     * Setting status to NONE makes later evaluate calls pass straight through, while the anchor is
     * kept so that onReentryLoss can measure its window from the exit.
     */
    fun afterReentryBuy(state: SmartReentryState, entrySignalId: String): SmartReentryState {
        return state.copy(
            status = ProfitReentryStatus.NONE,
            waveState = NewWaveState.NEW_WAVE_CONFIRMED,
            lastSignalId = entrySignalId,
            wasReentry = true
        )
    }

    fun onReentryLoss(
        state: SmartReentryState,
        lossAmount: Double,
        now: Long,
        chainWindowMinutes: Int
    ): SmartReentryState {
        val anchor = state.anchor
        // An anchor is required, and the time since the exit is compared with the window in
        // milliseconds.
        val withinWindow = anchor != null && now - anchor.exitTime <= chainWindowMinutes * 60_000L
        // Only profit that was actually earned can be given back. For example, a recent profit of
        // 3,000 and a loss of 5,000 add 3,000.
        val givenBack = if (withinWindow) min(state.recentCycleProfit.coerceAtLeast(0.0), abs(lossAmount)) else 0.0
        // Outside the window, the status and the loss chain stay as they were.
        val newStatus = if (withinWindow) ProfitReentryStatus.BLOCKED_UNTIL_NEW_WAVE else state.status
        return state.copy(
            status = newStatus,
            profitGivenBackAmount = state.profitGivenBackAmount + givenBack,
            reentryLossChain = if (withinWindow) state.reentryLossChain + 1 else state.reentryLossChain
        )
    }
}
