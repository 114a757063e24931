/*
 * Fits a logistic regression on the device. `train` standardizes each feature by its mean and
 * population standard deviation, then runs full-batch gradient descent from zero weights and bias,
 * and packs the means, scales, weights and bias into an `AiModelArtifact` with a 0.5 threshold and
 * placeholder names f0, f1 and so on. `accuracyOfModel` scores any `OnDeviceAiModel` against
 * labelled examples.
 */
package com.example.bithumbtrader

import kotlin.math.exp
import kotlin.math.sqrt

/**
 * On-device retraining for the logistic model.
 *
 * Trains a normalized feature -> probability model from labelled examples.
 */
object OnDeviceModelTrainer {

    data class TrainingExample(val features: List<Double>, val label: Double)

    /** Gradient-descend a logistic over [examples]; null when there is too little signal. */
    fun train(examples: List<TrainingExample>, iterations: Int = 300): AiModelArtifact? {
        /**
         * Returns null instead of a model for fewer than eight examples, an empty feature vector,
         * feature lists of mismatched length, or any NaN or infinite value.
         */
        if (examples.size < 8) return null
        val dim = examples.first().features.size
        if (dim == 0 || examples.any { it.features.size != dim || it.features.any { v -> v.isInfinite() || v.isNaN() } }) return null

        val rawMean = DoubleArray(dim) { j -> examples.map { it.features[j] }.average() }
        val rawStd = DoubleArray(dim) { j ->
            val variance = examples.map { val v = it.features[j] - rawMean[j]; v * v }.average()
            // A feature that is nearly constant gets a scale of 1.0, so standardizing it never
            // divides by zero.
            sqrt(variance).let { if (it < 1e-6) 1.0 else it }
        }
        val weights = DoubleArray(dim)
        var bias = 0.0
        /**
         * The step is divided by the example count, so the summed gradient acts as a mean; 40
         * examples give a step of 0.002.
         */
        val learningRate = 0.08 / examples.size
        repeat(iterations) {
            val gradient = DoubleArray(dim)
            var biasGradient = 0.0
            examples.forEach { example ->
                val standardized = DoubleArray(dim) { index ->
                    (example.features[index] - rawMean[index]) / rawStd[index]
                }
                var z = bias
                for (index in 0 until dim) z += weights[index] * standardized[index]
                // Clamping z to ±30 keeps `exp` from overflowing while still giving a sigmoid near
                // 0 or 1.
                val prediction = 1.0 / (1.0 + exp(-z.coerceIn(-30.0, 30.0)))
                val error = prediction - example.label
                for (index in 0 until dim) gradient[index] += error * standardized[index]
                biasGradient += error
            }
            for (index in 0 until dim) weights[index] -= learningRate * gradient[index]
            bias -= learningRate * biasGradient
        }
        return AiModelArtifact(
            modelVersion = 0,
            featureNames = List(dim) { "f$it" },
            means = rawMean.toList(), scales = rawStd.toList(),
            weights = weights.toList(), bias = bias, positiveThreshold = 0.5,
        )
    }

    /** Fraction of examples the model labels correctly (threshold 0.5). */
    fun accuracyOfModel(model: OnDeviceAiModel, examples: List<TrainingExample>): Double {
        if (examples.isEmpty()) return 0.0
        // A label of 0.5 or more counts as positive, and it is compared with the prediction's
        // `positive` flag.
        return examples.count {
            (model.predict(it.features).positive) == (it.label >= 0.5)
        }.toDouble() / examples.size
    }
}
