/*
 * Runs a small neural network whose weights come from the artifact. Features are standardized with
 * per-index means and scales, then passed through a tanh hidden layer. That hidden vector feeds
 * head rows 0 to 5. Rows 0 to 4 go through predictHead's logistic function to become
 * probabilities. Row 5 stays linear as a base return that is scaled per horizon. A size mismatch
 * or any NaN or infinite feature short-circuits to a neutral prediction.
 */
package com.example.bithumbtrader

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.tanh

class DeepLearningCandidateModel(
    private val artifact: DeepLearningArtifact
) {
    fun predict(features: List<Double>): LearningPrediction {
        // Neutral fallback with zero returns, 0.5 probabilities and zero confidence; checking the
        // size here also keeps the means and scales indexing below within bounds.
        if (features.size != artifact.means.size || features.any { it.isNaN() || it.isInfinite() }) {
            return LearningPrediction(
                expectedReturn5m = 0.0,
                expectedReturn15m = 0.0,
                expectedReturn30m = 0.0,
                expectedReturn60m = 0.0,
                expectedReturn30s = 0.0,
                expectedReturn1m = 0.0,
                expectedReturn3m = 0.0,
                probabilityPositive5m = 0.5,
                probabilityPositive15m = 0.5,
                probabilityStopBeforeProfit = 0.5,
                probabilityReboundAfterPullback = 0.5,
                probabilityChaseFailure = 0.5,
                confidence = 0.0
            )
        }
        // The scale is floored at 1e-6 to avoid dividing by zero; for example feature 12, mean 10
        // and scale 0.5 give 4.0.
        val normalized = features.indices.map { index ->
            val scale = artifact.scales[index].coerceAtLeast(0.000001)
            (features[index] - artifact.means[index]) / scale
        }
        // Each hiddenWeights row yields one hidden unit and is read over its own length, so a row
        // longer than the feature list would index past normalized.
        val hidden = artifact.hiddenWeights.mapIndexed { index, weights ->
            val sum = weights.indices.sumOf { column ->
                weights[column] * normalized[column]
            } + artifact.hiddenBias[index]
            tanh(sum)
        }
        val p5 = predictHead(hidden, 0)
        val p15 = predictHead(hidden, 1)
        val stopBefore = predictHead(hidden, 2)
        val rebound = predictHead(hidden, 3)
        val chaseFailure = predictHead(hidden, 4)
        // Head 5 skips the sigmoid, so base is an unbounded value rather than a probability.
        val base = artifact.headWeights[5].indices.sumOf { index ->
            artifact.headWeights[5][index] * hidden[index]
        } + artifact.headBias[5]
        // With p5 0.7 and p15 0.6, confidence is (0.2 + 0.1) * 100 = 30; it reaches 100 only when
        // both probabilities sit at 0 or 1.
        val confidence = (abs(p5 - 0.5) + abs(p15 - 0.5)).times(100.0)
            .coerceIn(0.0, 100.0)
        // A base of 2.0 gives 1.5 at 5m, 1.8 at 15m, 2.0 at 30m and 60m; no head covers under 5m.
        return LearningPrediction(
            expectedReturn5m = base * 0.75,
            expectedReturn15m = base * 0.90,
            expectedReturn30m = base,
            expectedReturn60m = base,
            expectedReturn30s = 0.0,
            expectedReturn1m = 0.0,
            expectedReturn3m = 0.0,
            probabilityPositive5m = p5,
            probabilityPositive15m = p15,
            probabilityStopBeforeProfit = stopBefore,
            probabilityReboundAfterPullback = rebound,
            probabilityChaseFailure = chaseFailure,
            confidence = confidence
        )
    }

    /**
     * Dot product of the head row with the hidden vector plus bias, squashed into (0, 1); a sum of
     * 0 gives 0.5.
     */
    private fun predictHead(hidden: List<Double>, head: Int): Double {
        val sum = artifact.headWeights[head].indices.sumOf { index ->
            artifact.headWeights[head][index] * hidden[index]
        } + artifact.headBias[head]
        return 1.0 / (1.0 + exp(-sum))
    }
}
