/*
 * Fixed thresholds gate retraining on sample count, size the validation holdout, and require a
 * margin before adopting a candidate.
 */
package com.example.bithumbtrader

object AiRetrainPolicy {
    const val RETRAIN_TRIGGER_COUNT = 10
    const val MIN_TRAINING_SAMPLES = 30
    const val MIN_VALIDATION_SAMPLES = 10
    const val IMPROVEMENT_MARGIN = 0.03

    fun hasEnoughData(resolvedSampleCount: Int): Boolean =
        resolvedSampleCount >= MIN_TRAINING_SAMPLES

    /**
     * Integer fifth with a floor of ten: 30 examples give 10, and 80 give 16.
     */
    fun validationSize(totalExamples: Int): Int =
        maxOf(MIN_VALIDATION_SAMPLES, totalExamples / 5)

    fun shouldAdopt(candidateAccuracy: Double, baselineAccuracy: Double): Boolean =
        candidateAccuracy >= baselineAccuracy + IMPROVEMENT_MARGIN
}
