/*
 * Ignores all features, so every prediction is 0.0, false and the given reason.
 */
package com.example.bithumbtrader

class DisabledAiModel(private val reason: String) : OnDeviceAiModel {
    override val version: Int = 0
    override fun predict(features: List<Double>): AiPrediction = AiPrediction(0.0, false, reason)
}
