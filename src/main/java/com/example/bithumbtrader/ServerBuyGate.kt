/*
 * Blocks a new buy only when the remote AI is both enabled and primary, and returns the block flag
 * with a reason code. In that mode a link status other than offline, degraded or disabled still
 * needs an unexpired decision whose value is exactly BUY.
 */
package com.example.bithumbtrader

object ServerBuyGate {
    fun blockNewBuy(
        settings: TradingSettings,
        linkStatus: AiBrainLinkStatus,
        remoteDecision: RemoteTradingDecision?,
        nowMs: Long = System.currentTimeMillis()
    ): Pair<Boolean, String> {
        if (!settings.remoteAiEnabled || !settings.remoteAiPrimary) return false to ""

        return when (linkStatus) {
            AiBrainLinkStatus.OFFLINE -> true to "SERVER_OFFLINE"
            AiBrainLinkStatus.DEGRADED -> true to "SERVER_DEGRADED"
            AiBrainLinkStatus.DISABLED -> true to "SERVER_DISABLED_WHILE_PRIMARY"
            else -> when {
                remoteDecision == null -> true to "SERVER_DECISION_MISSING"
                RemoteDecisionPolicy.isExpired(remoteDecision, nowMs, settings.serverDecisionMaxAgeMillis) -> true to "SERVER_SIGNAL_EXPIRED"
                // A null decision value appears as NULL in the reason.
                remoteDecision.decision != "BUY" -> true to "SERVER_NOT_BUY:${remoteDecision.decision ?: "NULL"}"
                else -> false to ""
            }
        }
    }
}
