package com.example.bithumbtrader

/**
 * The factory runs on every call, so a replaced model takes effect on the next decision.
 */
class LocalAiDecisionProvider(
    private val modelProvider: () -> OnDeviceAiModel
) : AiDecisionProvider {
    override suspend fun decide(market: String, features: List<Double>, nowMs: Long): AiDecisionBundle {
        val local = modelProvider().predict(features)
        // The local prediction is final, with the remote fields left null.
        return AiDecisionBundle(
            source = AiDecisionSource.LOCAL,
            prediction = local,
            linkStatus = AiBrainLinkStatus.DISABLED
        )
    }
}
