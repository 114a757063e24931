/*
 * Decides whether a market may be bought again and builds the guard state recorded after each
 * exit. onExit turns an exit into a MarketReentryState holding the loss streak, cooldown deadline
 * and status. evaluate later reads that state: it checks holding and in-flight orders first, then
 * a temporary block, then any active cooldown, and last whether the signal score has dropped since
 * a losing exit. A null state allows entry.
 */
package com.example.bithumbtrader

object ReentryGuardPolicy {

    fun evaluate(
        state: MarketReentryState?,
        candidateSignal: StrategySignalModel,
        holding: Boolean,
        inflight: Boolean,
        now: Long = System.currentTimeMillis()
    ): ReentryDecision {
        if (holding) return ReentryDecision(false, "ALREADY_HOLDING", "ALREADY_HOLDING 현재 보유 중")
        if (inflight) return ReentryDecision(false, "BUY_IN_FLIGHT", "BUY_IN_FLIGHT 주문 처리 중")
        if (state == null) return ReentryDecision(true, "ALLOWED", "진입 가능")

        // A block that has expired fails both deadline checks and moves on to the score check like
        // any other status.
        if (state.status == MarketGuardStatus.TEMP_BLOCKED && now < state.cooldownUntil) {
            val remaining = (state.cooldownUntil - now).coerceAtLeast(0L)
            return ReentryDecision(
                allowed = false,
                reasonCode = "TEMP_BLOCKED",
                detail = "TEMP_BLOCKED ${state.market} 연속 손실 ${state.lossStreak}회로 일시 차단 (${remaining / 60000}분 남음)",
                remainingCooldownMs = remaining,
                lossStreak = state.lossStreak
            )
        }

        // Any other status with a future deadline is a plain cooldown named after the exit reason,
        // e.g. STOP_LOSS gives STOP_LOSS_COOLDOWN, with time left shown in seconds.
        if (now < state.cooldownUntil) {
            val remaining = state.cooldownUntil - now
            val code = when (state.lastExitReason) {
                "STOP LOSS", "STOP_LOSS" -> "STOP_LOSS_COOLDOWN"
                "TRAILING STOP", "TRAILING_STOP" -> "TRAILING_STOP_COOLDOWN"
                "CRASH", "CRASH_EXIT" -> "CRASH_EXIT_COOLDOWN"
                else -> "REENTRY_COOLDOWN"
            }
            return ReentryDecision(
                false,
                code,
                "$code ${state.market} 쿨다운 중 (${remaining / 1000}초 남음, lossStreak=${state.lossStreak})",
                remaining,
                state.lossStreak
            )
        }

        // After a loss, entry waits until the score is at most the larger of 30 and exitScore
        // minus 12; for exitScore 70, a score of 58 passes and 59 is refused.
        if (state.signalResetRequired && !state.scoreResetObserved) {
            val scoreDropped = candidateSignal.score <= maxOf(30.0, state.exitScore - 12.0)
            if (!scoreDropped) {
                return ReentryDecision(
                    false,
                    "WAITING_FOR_NEW_SIGNAL",
                    "WAITING_FOR_NEW_SIGNAL 손절 이전 신호 잔류(exitScore=${state.exitScore.toInt()}, current=${candidateSignal.score.toInt()})",
                    lossStreak = state.lossStreak
                )
            }
        }

        return ReentryDecision(true, "ALLOWED", "진입 가능", lossStreak = state.lossStreak)
    }

    fun onExit(
        previous: MarketReentryState?,
        market: String,
        exitReason: String,
        pnlRate: Double,
        exitScore: Double,
        stopLossCooldownMs: Long,
        trailingCooldownMs: Long,
        now: Long = System.currentTimeMillis()
    ): MarketReentryState {
        // Any reason containing "STOP" counts as a loss, except "TRAILING STOP", which counts only
        // with a negative pnlRate. A non-loss resets the streak to 0.
        val isLoss = pnlRate < 0.0 ||
            (exitReason.contains("STOP") && !exitReason.contains("TRAILING")) ||
            exitReason.contains("CRASH")
        val nextLossStreak = if (isLoss) (previous?.lossStreak ?: 0) + 1 else 0

        val base = when {
            exitReason.contains("STOP LOSS") || exitReason.contains("STOP_LOSS") -> stopLossCooldownMs
            // A trailing stop with non-negative pnlRate still gets this cooldown, but its streak
            // resets to 0.
            exitReason.contains("TRAILING") -> trailingCooldownMs
            exitReason.contains("CRASH") -> stopLossCooldownMs * 2
            isLoss -> stopLossCooldownMs
            else -> 0L
        }
        // With a 10-minute base, the second straight loss waits 20 minutes and the third waits
        // max(40, 180) = 180 minutes.
        val cooldown = when {
            nextLossStreak >= 3 -> maxOf(base * 4, 180L * 60L * 1000L)
            nextLossStreak == 2 -> base * 2
            else -> base
        }
        val status = when {
            nextLossStreak >= 3 -> MarketGuardStatus.TEMP_BLOCKED
            nextLossStreak == 2 -> MarketGuardStatus.EXTENDED_COOLDOWN
            cooldown > 0L -> MarketGuardStatus.COOLDOWN
            else -> MarketGuardStatus.NORMAL
        }
        // signalResetRequired is set only for losses, so evaluate applies the score check only
        // after one.
        return MarketReentryState(
            market = market,
            lossStreak = nextLossStreak,
            cooldownUntil = now + cooldown,
            status = status,
            lastExitReason = exitReason,
            exitScore = exitScore,
            exitTime = now,
            signalResetRequired = isLoss,
            scoreResetObserved = false
        )
    }
}
