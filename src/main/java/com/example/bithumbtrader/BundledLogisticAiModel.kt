/*
 * Scores a feature vector with logistic regression. The weights, per-feature means and scales, and
 * the threshold come from an artifact that is checked once at construction.
 */
package com.example.bithumbtrader

class BundledLogisticAiModel(private val artifact: AiModelArtifact) : OnDeviceAiModel {
    override val version: Int = artifact.modelVersion

    init {
        require(artifact.means.size == artifact.weights.size)
        require(artifact.scales.size == artifact.weights.size)
        require(artifact.weights.isNotEmpty())
        require(artifact.weights.all { it.isFinite() })
        require(artifact.scales.all { it.isFinite() && it > 0.0 })
        require(artifact.positiveThreshold in 0.0..1.0)
    }

    override fun predict(features: List<Double>): AiPrediction {
        // Wrong-length or non-finite input gets a neutral, non-positive score of 50 instead of an
        // exception.
        if (features.size != artifact.weights.size || !features.all { it.isFinite() }) {
            return AiPrediction(50.0, false, "AI 데이터 부족")
        }
        // Each feature is standardized before weighting. For example, x=3, mean=1, scale=2 and
        // weight=0.5 add 0.5.
        val logit = artifact.bias + features.indices.sumOf { i ->
            artifact.weights[i] * ((features[i] - artifact.means[i]) / artifact.scales[i])
        }
        // The sigmoid maps logit 0 to p=0.5, which gives a score of 50.
        val p = (1.0 / (1.0 + kotlin.math.exp(-logit))).coerceIn(0.0, 1.0)
        val label = if (p >= artifact.positiveThreshold) "AI 추천: 매수 참고 (확률 양호)" else "AI 추천: 매수 비추천 (확률 낮음)"
        return AiPrediction(score = p * 100.0, positive = p >= artifact.positiveThreshold, label = label)
    }
}
