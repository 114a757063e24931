/*
 * Turns metrics for the held market and a candidate into scores, each clamped to 0 to 100, and
 * picks an action. The keep score weighs score, PnL, momentum and health against spread,
 * volatility and holding age. The rotate score is the candidate's score minus a round-trip cost,
 * or zero when there is no candidate or risk forbids it. The do-nothing score averages both and
 * subtracts the cost. Only a recommendation is returned, in an `OpportunityDecision`.
 */
package com.example.bithumbtrader

import kotlin.math.max

/**
 * Scores "keep the currently held market" vs "rotate into a candidate" vs "do
 * nothing", given the held market's live state and the best candidate (if any).
 */
object OpportunityCostEngine {

    fun evaluate(input: OpportunityInput): OpportunityDecision {
        // The age penalty grows linearly and caps at 2 points from 360 minutes on.
        val keepScore = (
            input.heldScore * 0.35 +
            input.heldPnlPercent.coerceIn(-10.0, 10.0) * 1.5 +
            input.heldMomentumPercent.coerceIn(-10.0, 10.0) * 1.5 +
            input.heldHealthScore * 0.25 -
            input.heldSpreadPercent * 3.0 -
            input.heldVolatilityPercent.coerceAtLeast(0.0) * 0.5 -
            (input.heldAgeMinutes.coerceAtMost(360).toDouble() / 360.0) * 2.0
        ).coerceIn(0.0, 100.0)

        val candidateScoreRaw = (
            input.candidateScore * 0.45 +
            input.candidateMomentumPercent.coerceIn(-10.0, 10.0) * 1.5 +
            input.candidateVolumeChangePercent.coerceIn(-100.0, 100.0) * 0.08 +
            input.candidateHealthScore * 0.25 -
            input.candidateVolatilityPercent.coerceAtLeast(0.0) * 0.5 -
            input.candidateSpreadPercent * 3.0
        )
        // A round trip is charged twice: fees of 0.05 plus slippage of 0.1 cost 0.3 points.
        val switchCost = (input.estimatedFeePercent + input.estimatedSlippagePercent) * 2.0
        val rotateScore = if (input.candidateMarket != null && input.riskAllowsCandidate) {
            (candidateScoreRaw.coerceIn(0.0, 100.0) - switchCost).coerceIn(0.0, 100.0)
        } else {
            0.0
        }

        // A blocked candidate counts as 0, which halves the keep score inside this average.
        val doNothingBase = ((if (input.riskAllowsCandidate) candidateScoreRaw.coerceIn(0.0, 100.0) else 0.0) + keepScore) / 2.0
        val doNothingScore = max(0.0, doNothingBase - switchCost)

        val action = when {
            // Rotating needs a margin of 8 over keep and 4 over do-nothing. For example, with keep
            // at 50 and do-nothing at 45, a rotate score of 58 gives ROTATE. A rotate score of 57
            // gives DO_NOTHING, because keep then loses to rotate.
            rotateScore >= (keepScore + 8.0) && rotateScore >= (doNothingScore + 4.0) -> OpportunityAction.ROTATE
            keepScore >= doNothingScore && keepScore >= rotateScore -> OpportunityAction.KEEP
            else -> OpportunityAction.DO_NOTHING
        }

        val reason = when (action) {
            OpportunityAction.ROTATE -> {
                // Formatted to one decimal place using the default locale.
                val gap = "%.1f".format((rotateScore - keepScore))
                "${input.candidateMarket} 후보가 보유 ${input.heldMarket}보다 비용 차감 후 ${gap}점 높음 (강제교체 없이 Shadow 추천)"
            }
            OpportunityAction.KEEP ->
                "보유 ${input.heldMarket} 유지 점수가 신규 후보/무행동보다 높음"
            OpportunityAction.DO_NOTHING ->
                "수수료·슬리피지 포함 시 행동 우위가 작아 대기"
        }

        return OpportunityDecision(
            heldMarket = input.heldMarket,
            candidateMarket = input.candidateMarket,
            keepScore = keepScore,
            rotateScore = rotateScore,
            doNothingScore = doNothingScore,
            action = action,
            reason = reason,
        )
    }
}
