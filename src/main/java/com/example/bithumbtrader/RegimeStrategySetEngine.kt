/*
 * Turns a market regime into adjusted trading settings. The regime picks a catalog set,
 * applySetRaw shifts or scales the base settings by it, and RegimeStrategySetSafety.clampCandidate
 * bounds the result relative to base. buildDecision reports that outcome with a reason, and
 * applyOverlay returns the settings to trade with. Changes take effect only in PAPER mode with
 * both flags on.
 */
package com.example.bithumbtrader

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

object RegimeStrategySetEngine {
    fun resolveSet(regime: MarketRegime): RegimeStrategyParameterSet =
        RegimeStrategySetCatalog.forRegime(regime)

    /**
     * When the set is not applied, the numeric fields come from base, so scoreThresholdDelta is 0
     * and orderSizeMultiplier is 1.
     */
    fun buildDecision(
        base: TradingSettings,
        regime: MarketRegimeSnapshot,
        mode: TradeMode,
        enabled: Boolean,
        paperApplyEnabled: Boolean,
    ): RegimeStrategySetDecision {
        val set = resolveSet(regime.regime)
        val rawCandidate = applySetRaw(base, set)
        val clamped = RegimeStrategySetSafety.clampCandidate(base, rawCandidate)
        val shouldApply = enabled && paperApplyEnabled && mode == TradeMode.PAPER
        val effective = if (shouldApply) clamped else base
        // Branch order matters: a disabled engine reports the disabled reason even in LIVE mode.
        val reason = when {
            !enabled -> "국면 전략 세트 비활성 — 기준선 유지"
            mode != TradeMode.PAPER -> "LIVE는 추천만 — ${set.displayName} (${set.description})"
            !paperApplyEnabled -> "Paper 자동적용 OFF — ${set.displayName} 추천만"
            else -> "PAPER 자동적용: ${set.displayName} · ${set.description}"
        }
        // noNewEntries is set only when the set is applied. orderSizeMultiplier is the
        // effective-to-base ratio, for example 11/10 = 1.1, and falls back to 1.0 when the base
        // order size is zero or below.
        return RegimeStrategySetDecision(
            regime = regime.regime,
            setId = set.setId,
            displayName = set.displayName,
            applied = shouldApply,
            recommendOnly = !shouldApply,
            noNewEntries = set.noNewEntries && shouldApply,
            reason = reason,
            scoreThreshold = effective.scoreThreshold,
            aiMinScore = effective.aiMinScore,
            stopLossPercent = effective.stopLossPercent,
            takeProfitPercent = effective.takeProfitPercent,
            trailingStopPercent = effective.trailingStopPercent,
            maxPositions = effective.maxPositions,
            maxOrderPercent = effective.maxOrderPercent,
            chaseRejectScore = effective.chaseRejectScore,
            minimumEntryTimingScore = effective.minimumEntryTimingScore,
            scoreThresholdDelta = effective.scoreThreshold - base.scoreThreshold,
            orderSizeMultiplier = if (base.maxOrderPercent <= 0.0) 1.0 else effective.maxOrderPercent / base.maxOrderPercent,
        )
    }

    fun applyOverlay(
        base: TradingSettings,
        regime: MarketRegimeSnapshot,
        mode: TradeMode,
        enabled: Boolean,
        paperApplyEnabled: Boolean,
    ): TradingSettings {
        val decision = buildDecision(base, regime, mode, enabled, paperApplyEnabled)
        if (!decision.applied) return base
        // Recomputes the clamped candidate because the decision lacks fields the returned settings
        // need, such as maxAssetPercentPerCoin.
        val set = resolveSet(regime.regime)
        val rawCandidate = applySetRaw(base, set)
        val clamped = RegimeStrategySetSafety.clampCandidate(base, rawCandidate)
        // These overrides come after clamping, so the safety bounds do not limit them.
        return if (decision.noNewEntries) {
            // Block new entries: unreachable score, zero order size, single position
            clamped.copy(
                maxPositions = 1,
                maxOrderPercent = 0.0,
                scoreThreshold = 100.0,
            )
        } else {
            clamped
        }
    }

    private fun applySetRaw(base: TradingSettings, set: RegimeStrategyParameterSet): TradingSettings {
        // Base maxOrderPercent 10 with a set multiplier of 1.5 is capped at 1.1, giving 11.
        val orderMultiplier = set.orderSizeMultiplier.coerceIn(
            RegimeStrategySetSafety.MIN_ORDER_MULTIPLIER,
            RegimeStrategySetSafety.MAX_ORDER_MULTIPLIER,
        )
        // The magnitude is scaled and floored at 0.1 before negation, so the stop stays negative:
        // base -3 with factor 0.8 gives -2.4.
        val slTightened = -(kotlin.math.abs(base.stopLossPercent) * set.stopLossTightenFactor).coerceAtLeast(0.1)
        // These are fixed absolute ranges only; the tighter limits relative to base come
        // afterwards in clampCandidate.
        return base.copy(
            scoreThreshold = (base.scoreThreshold + set.scoreThresholdDelta).coerceIn(0.0, 100.0),
            aiMinScore = (base.aiMinScore + set.aiMinScoreDelta).coerceIn(0.0, 100.0),
            stopLossPercent = slTightened.coerceIn(-80.0, -0.1),
            takeProfitPercent = (base.takeProfitPercent * set.takeProfitFactor).coerceIn(0.1, 300.0),
            trailingStopPercent = (base.trailingStopPercent * set.trailingStopFactor).coerceIn(0.1, 80.0),
            maxPositions = (base.maxPositions + set.maxPositionsDelta).coerceIn(1, 50),
            maxOrderPercent = (base.maxOrderPercent * orderMultiplier).coerceIn(0.0, 100.0),
            maxAssetPercentPerCoin = (base.maxAssetPercentPerCoin * orderMultiplier).coerceIn(0.0, 100.0),
            chaseRejectScore = (base.chaseRejectScore + set.chaseRejectScoreDelta).coerceIn(50.0, 100.0),
            minimumEntryTimingScore = (base.minimumEntryTimingScore + set.minimumEntryTimingScoreDelta).coerceIn(0.0, 100.0),
        )
    }
}
