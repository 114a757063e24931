/*
 * Stateless checks on remote AI decisions before the app acts on them: link status from a health
 * report, staleness, price drift past an ATR-scaled band, conversion to an AiPrediction, and API
 * version matching. Callers supply the current time and prices.
 */
package com.example.bithumbtrader

import kotlin.math.abs

object RemoteDecisionPolicy {
    const val DEFAULT_MAX_AGE_MS = 90_000L
    const val DEFAULT_MAX_CLOCK_SKEW_MS = 5_000L
    const val DEFAULT_MAX_LATENCY_MS = 2_500L
    const val COMPAT_API_VERSION = "v1"

    /**
     * A status string that is neither ONLINE nor DEGRADED also maps to DEGRADED.
     */
    fun linkStatus(health: RemoteAiBrainHealth?, error: Boolean): AiBrainLinkStatus = when {
        error || health == null -> AiBrainLinkStatus.OFFLINE
        health.status.equals("ONLINE", ignoreCase = true) -> AiBrainLinkStatus.ONLINE
        health.status.equals("DEGRADED", ignoreCase = true) -> AiBrainLinkStatus.DEGRADED
        else -> AiBrainLinkStatus.DEGRADED
    }

    fun isExpired(
        decision: RemoteTradingDecision,
        nowMs: Long,
        maxAgeMs: Long = DEFAULT_MAX_AGE_MS
    ): Boolean {
        // A decision with no creation time at all counts as expired.
        val createdAt = decision.serverTimestamp ?: decision.signalCreatedAt
            ?: return true
        val expiresAt = decision.expiresAt ?: decision.signalExpiresAt
            ?: createdAt + maxAgeMs
        // Both checks allow 5 s of skew, so with createdAt 0 and no expiry, now 95_001 is expired
        // and 95_000 is not.
        if (nowMs - createdAt > maxAgeMs + DEFAULT_MAX_CLOCK_SKEW_MS) return true
        if (nowMs > expiresAt + DEFAULT_MAX_CLOCK_SKEW_MS) return true
        return false
    }

    fun priceMovedAway(
        signalPrice: Double?,
        currentPrice: Double,
        atrPercent: Double,
        multiple: Double
    ): Boolean {
        // Missing or non-positive inputs report no drift.
        if (signalPrice == null || signalPrice <= 0.0 || currentPrice <= 0.0 || atrPercent <= 0.0) return false
        // The move is relative to the current price: signal 100 and current 102 give about 1.96%,
        // below a 2% band from ATR 1 and multiple 2.
        val movePct = abs(currentPrice - signalPrice) / currentPrice * 100.0
        return movePct >= atrPercent * multiple
    }

    fun toPrediction(decision: RemoteTradingDecision): AiPrediction {
        val score = decision.aiScore?.takeIf { !it.isNaN() && !it.isInfinite() }
            ?: return AiPrediction(
                score = 0.0,
                positive = false,
                label = "REMOTE AI 데이터 부족"
            )
        // The server flag wins; otherwise the unclamped score is compared against 55.
        val buyCandidate = decision.aiPositive ?: (score >= 55.0)
        val modeLabel = if (buyCandidate) "매수 참고" else "매수 비추천"
        return AiPrediction(
            score = score.coerceIn(0.0, 100.0),
            positive = buyCandidate,
            label = "REMOTE AI: $modeLabel"
        )
    }

    fun apiCompatible(decision: RemoteTradingDecision?): Boolean {
        // A null decision or missing version counts as compatible.
        val version = decision?.apiVersion ?: return true
        // Any version starting with v1, such as v1.2, passes.
        return version == COMPAT_API_VERSION || version.startsWith(COMPAT_API_VERSION)
    }
}
