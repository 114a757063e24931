/*
 * Pairs the chosen prediction with its source; linkStatus defaults to DISABLED and every other
 * optional detail to null.
 */
package com.example.bithumbtrader

data class AiDecisionBundle(
    val prediction: AiPrediction,
    val source: AiDecisionSource,
    val remote: RemoteTradingDecision? = null,
    val localShadow: AiPrediction? = null,
    val linkStatus: AiBrainLinkStatus = AiBrainLinkStatus.DISABLED,
    val networkLatencyMs: Long? = null,
    val decisionAgeMs: Long? = null,
    val rejectReason: String? = null,
)
