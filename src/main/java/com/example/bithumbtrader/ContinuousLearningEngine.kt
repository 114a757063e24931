/*
 * Converts stored training samples into labeled examples and trains a small network on them: one
 * tanh hidden layer feeding six output heads. It also scores a candidate model against realized
 * returns, decides whether a model may be promoted, checks drift between historical and paper
 * returns, and converts the trained artifact to and from JSON with Moshi. The usual order is
 * examples, then train, then metrics on held-out data, then promotionAllowed. The object keeps no
 * mutable state; every function works only on its arguments.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.math.tanh

object ContinuousLearningEngine {
    private const val INPUT_SIZE = 8
    private const val HIDDEN_SIZE = 8
    private const val HEADS = 6
    private val featureNames = List(INPUT_SIZE) { "f$it" }

    /**
     * Keeps only lookahead-safe samples whose comma-separated features split into exactly
     * INPUT_SIZE tokens. An unknown source name falls back to PAPER.
     */
    fun examples(samples: List<AiTrainingSampleEntity>): List<DeepLearningTrainingExample> = samples.filter {
        it.lookaheadSafe && it.featuresJson.split(",").size == INPUT_SIZE
    }.mapNotNull { sample ->
        val features = sample.featuresJson.split(",").mapNotNull(String::toDoubleOrNull)
        // A token that is not a number is dropped by mapNotNull, so the count falls below
        // INPUT_SIZE and the whole sample is skipped.
        if (features.size != INPUT_SIZE) return@mapNotNull null
        // positive5m needs a return above 0.7: a return of 0.8 gives 1.0, while 0.5 gives 0.0.
        // When both returns are missing, the -1.0 default makes both positive labels 0.0.
        DeepLearningTrainingExample(
            time = sample.time,
            source = runCatching { LearningDataSource.valueOf(sample.source) }.getOrDefault(LearningDataSource.PAPER),
            features = features,
            positive5m = if ((sample.futureReturn5m ?: sample.realizedPnlRate ?: -1.0) - 0.7 > 0.0) 1.0 else 0.0,
            positive15m = if ((sample.futureReturn15m ?: sample.realizedPnlRate ?: -1.0) > 0.0) 1.0 else 0.0,
            stopBeforeProfit = if (sample.stopHit) 1.0 else 0.0,
            reboundAfterPullback = if ((sample.mfePercent ?: 0.0) > 1.0 && (sample.maePercent
                    ?: 0.0) < -0.5
            ) 1.0 else 0.0,
            chaseFailure = if (sample.chaseEntry && (sample.realizedPnlRate ?: 0.0) < 0.0) 1.0 else 0.0,
            return5m = sample.futureReturn5m ?: sample.realizedPnlRate ?: 0.0,
        )
    }

    fun train(
        examples: List<DeepLearningTrainingExample>,
        version: String,
        now: Long = System.currentTimeMillis(),
    ): DeepLearningArtifact? {
        // Returns null when there are fewer than 16 examples, so no artifact is produced.
        if (examples.size < 16) return null
        val means = List(INPUT_SIZE) { i -> examples.map { it.features[i] }.average() }
        // A feature that is constant across all examples would have a spread of zero; the 1e-6
        // floor keeps the later division from dividing by zero.
        val scales = List(INPUT_SIZE) { i ->
            sqrt(examples.map { (it.features[i] - means[i]).pow(2.0) }.average()).coerceAtLeast(1e-6)
        }
        // Deterministic small initial weights for the hidden layer and the output heads
        val h = MutableList(HIDDEN_SIZE) { r -> MutableList(INPUT_SIZE) { c -> ((r + 1) * (c + 2) % 11 - 5) * 0.01 } }
        val hb = MutableList(HIDDEN_SIZE) { 0.0 }
        // Head weights use a different deterministic pattern; for example, r=0 and c=0 gives
        // (2*3%7-3)*0.01 = 0.03.
        val out = MutableList(HEADS) { r -> MutableList(HIDDEN_SIZE) { c -> ((r + 2) * (c + 3) % 7 - 3) * 0.01 } }
        val ob = MutableList(HEADS) { 0.0 }
        // The step size shrinks with dataset size; for example, 40 examples give 0.04/40 = 0.001.
        val lr = 0.04 / examples.size.coerceAtLeast(1)
        // Runs 120 passes and updates after every example, always in the list's order with no
        // shuffling.
        repeat(120) {
            examples.forEach { e ->
                val x = e.features.indices.map { i -> (e.features[i] - means[i]) / scales[i] }
                val hidden = h.mapIndexed { i, row -> tanh(row.indices.sumOf { j -> row[j] * x[j] } + hb[i]) }
                // The return target is divided by 10, so a 2.0 return is learned as 0.2.
                val targets = listOf(
                    e.positive5m,
                    e.positive15m,
                    e.stopBeforeProfit,
                    e.reboundAfterPullback,
                    e.chaseFailure,
                    e.return5m / 10.0
                )
                // Heads 0..4 are sigmoid classifiers, head 5 is a linear return regressor
                val error = out.indices.map { i ->
                    val raw = out[i].indices.sumOf { j -> out[i][j] * hidden[j] } + ob[i]
                    // For the sigmoid heads with cross-entropy, and for the linear head with
                    // squared error, pred minus target is the gradient with respect to raw.
                    val pred = if (i == 5) raw else 1.0 / (exp(-raw) + 1.0)
                    pred - targets[i]
                }
                // dh is computed from the head weights before they are updated below, and it
                // applies the tanh derivative 1 - h²; moving it after the update would
                // backpropagate through already-changed weights.
                val dh = hidden.indices.map { j -> error.indices.sumOf { i -> error[i] * out[i][j] * 1.0 } * (1.0 - hidden[j] * hidden[j]) }
                error.indices.forEach { i ->
                    out[i].indices.forEach { j -> out[i][j] -= error[i] * lr * hidden[j] }
                    ob[i] -= error[i] * lr
                }
                h.indices.forEach { i ->
                    h[i].indices.forEach { j -> h[i][j] -= dh[i] * lr * x[j] }
                    hb[i] -= dh[i] * lr
                }
            }
        }
        // Standardization statistics are stored with the weights, so any caller must normalize
        // inputs the same way.
        return DeepLearningArtifact(
            modelVersion = version,
            featureNames = featureNames,
            means = means,
            scales = scales,
            hiddenWeights = h,
            hiddenBias = hb,
            headWeights = out,
            headBias = ob,
            trainedAt = now,
            trainingSampleCount = examples.size,
            historicalSampleCount = examples.count { it.source == LearningDataSource.HISTORICAL },
            paperSampleCount = examples.count { it.source == LearningDataSource.PAPER },
        )
    }

    fun metrics(
        model: DeepLearningCandidateModel,
        examples: List<DeepLearningTrainingExample>
    ): LearningMetrics {
        // Empty input returns a default LearningMetrics without calling predict.
        if (examples.isEmpty()) return LearningMetrics()
        // The accuracy metrics count a prediction as positive at 0.5 or above and compare it with
        // the label thresholded the same way.
        val predictions = examples.map { model.predict(it.features) }
        val realized = examples.map { it.return5m }
        val perf = StrategyPerformanceEngine.fromPnlRates(realized)
        return LearningMetrics(
            sampleCount = examples.size,
            accuracy5m = predictions.zip(examples)
                .count { (p, e) -> (p.probabilityPositive5m >= .5) == (e.positive5m >= .5) }.toDouble() / examples.size,
            accuracy15m = predictions.zip(examples)
                .count { (p, e) -> (p.probabilityPositive15m >= .5) == (e.positive15m >= .5) }.toDouble() / examples.size,
            brier5m = predictions.zip(examples)
                .map { (p, e) -> (p.probabilityPositive5m - e.positive5m).pow(2.0) }.average(),
            returnMae5m = predictions.zip(examples)
                .map { (p, e) -> abs(p.expectedReturn5m - e.return5m) }.average(),
            returnRmse5m = sqrt(
                predictions.zip(examples)
                    .map { (p, e) -> (p.expectedReturn5m - e.return5m).pow(2.0) }.average()
            ),
            tradingExpectancy = perf.expectedReturnPercent,
            profitFactor = perf.profitFactor,
            maxDrawdown = perf.maxDrawdownPercent,
            netReturn = realized.sum(),
        )
    }

    /**
     * The out-of-sample metrics must match or beat the baseline on expectancy and profit factor.
     * Drawdown may be up to 2.0 below the baseline and 5-minute accuracy up to 0.03 below it. The
     * validation metrics are used only for the Brier tolerance of 0.05.
     */
    fun promotionAllowed(
        validation: LearningMetrics,
        oos: LearningMetrics,
        baseline: LearningMetrics,
        minimumSamples: Int
    ): Boolean =
        oos.sampleCount >= minimumSamples && oos.tradingExpectancy >= baseline.tradingExpectancy && oos.profitFactor >= baseline.profitFactor && oos.maxDrawdown >= (baseline.maxDrawdown - 2.0) && oos.accuracy5m >= (baseline.accuracy5m - 0.03) && oos.brier5m <= validation.brier5m + 0.05

    /**
     * Compares historical futureReturn5m values with the realizedPnlRate of the last 30 paper
     * rows. Nulls are dropped after takeLast, so fewer than 10 paper values can remain even with
     * many rows. For example, averages of 0.4 and 1.6 give a gap of 1.2, which is MINOR_DRIFT.
     */
    fun drift(samples: List<AiTrainingSampleEntity>): Pair<LearningDriftState, String> {
        val historical = samples.filter { it.source == "HISTORICAL" }.mapNotNull { it.futureReturn5m }
        val paper = samples.filter { it.source == "PAPER" }.takeLast(30).mapNotNull { it.realizedPnlRate }
        if (historical.size < 20 || paper.size < 10) return LearningDriftState.UNKNOWN to "분포 비교 표본 부족"
        val gap = abs(historical.average() - paper.average())
        return when {
            gap >= 3.0 -> LearningDriftState.MAJOR_DRIFT to "Historical/Paper 5분 수익 분포 차이 ${
                "%.2f".format(gap)
            }%p"

            gap >= 1.0 -> LearningDriftState.MINOR_DRIFT to "Historical/Paper 수익 분포 경미한 차이"
            else -> LearningDriftState.STABLE to "Historical/Paper 분포 안정"
        }
    }

    /**
     * Builds a new Moshi instance with the Kotlin reflection adapter on every call.
     */
    fun toJson(artifact: DeepLearningArtifact): String =
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            .adapter(DeepLearningArtifact::class.java).toJson(artifact)

    /**
     * A JSON null result becomes an IllegalStateException through error(); malformed JSON fails
     * inside Moshi itself.
     */
    fun fromJson(json: String): DeepLearningArtifact =
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            .adapter(DeepLearningArtifact::class.java).fromJson(json)
            ?: error("Deep Learning artifact empty")
}
