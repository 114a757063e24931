/*
 * Picks the remote or local provider on each call by reading remoteAiEnabled from fresh settings.
 * A toggle therefore applies to the next decide call.
 */
package com.example.bithumbtrader

class CompositeAiDecisionProvider(
    private val remote: HetznerAiDecisionProvider,
    private val local: LocalAiDecisionProvider,
    private val settingsProvider: () -> TradingSettings
) : AiDecisionProvider {
    fun remoteProvider(): HetznerAiDecisionProvider = remote
    override suspend fun decide(market: String, features: List<Double>, nowMs: Long): AiDecisionBundle =
        if (settingsProvider().remoteAiEnabled) remote.decide(market, features, nowMs)
        else local.decide(market, features, nowMs)
}
