/*
 * Retrains a deep-learning candidate from a replay selection of training samples and decides
 * whether it may replace the repository's current model. The examples are split in order into
 * training, validation and out-of-sample slices, and the candidate is scored on the last two. That
 * score is compared with the current model's out-of-sample score. Every trained candidate is
 * stored as a model version, and an allowed one also becomes the live model and is saved as a
 * setting. The running flag is cleared on every exit path, including failures.
 */
package com.example.bithumbtrader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TradingRepository.runContinuousLearning(samples: List<AiTrainingSampleEntity>, now: Long) {
    try {
        val replay = LearningReplayBuffer.select(samples, settings.replayBufferSize)
        val examples = ContinuousLearningEngine.examples(replay)
        // An early return here, or from a null training result, leaves the last-run count and time
        // unchanged.
        if (examples.size < settings.continuousLearningTriggerSamples) return
        val trainEnd = (examples.size * 0.60).toInt().coerceAtLeast(1)
        // With 10 examples, trainEnd is 6 and validationEnd is 8, giving a 6/2/2 split.
        val validationEnd = (examples.size * 0.80).toInt().coerceAtLeast(trainEnd + 1).coerceAtMost(examples.size)
        val train = examples.take(trainEnd)
        val validation = examples.subList(trainEnd, validationEnd)
        val oos = examples.drop(validationEnd)
        val artifact = ContinuousLearningEngine.train(train, "DL_CANDIDATE_$now", now) ?: return
        val candidate = DeepLearningCandidateModel(artifact)
        val candidateValidation = ContinuousLearningEngine.metrics(candidate, validation)
        val candidateOos = ContinuousLearningEngine.metrics(candidate, oos)
        // Without a current model, the candidate's own training-set score serves as the baseline.
        val baseline = deepLearningModel?.let { ContinuousLearningEngine.metrics(it, oos) }
            ?: ContinuousLearningEngine.metrics(candidate, train)
        val allowed = ContinuousLearningEngine.promotionAllowed(candidateValidation, candidateOos, baseline, settings.continuousLearningTriggerSamples)
        val status = if (allowed) LearningModelStatus.PROMOTION_CANDIDATE else LearningModelStatus.REJECTED
        dao.insertModelVersion(
            StrategyModelVersionEntity(
                generation = artifact.modelVersion.hashCode(),
                source = "CONTINUOUS_DEEP_LEARNING",
                createdAt = now,
                trainingSamples = train.size,
                validationSamples = validation.size,
                validationAccuracy = candidateValidation.accuracy5m,
                baselineAccuracy = baseline.accuracy5m,
                adopted = false,
                reason = "${status}; Validation=${candidateValidation.accuracy5m}; OOS=${candidateOos.accuracy5m}; PF=${candidateOos.profitFactor}; MDD=${candidateOos.maxDrawdown}",
                modelJson = ContinuousLearningEngine.toJson(artifact)
            )
        )
        if (allowed) {
            deepLearningModel = candidate
            deepLearningModelVersion = artifact.modelVersion
            dao.upsertSetting(SettingEntity("continuous_learning_model_json", ContinuousLearningEngine.toJson(artifact)))
        }
        // The full input sample count is recorded, not the replay size.
        lastContinuousTrainingSampleCount = samples.size
        lastContinuousTrainingAt = now
        dao.upsertSetting(SettingEntity("continuous_learning_last_count", samples.size.toString()))
        dao.upsertSetting(SettingEntity("continuous_learning_last_at", now.toString()))
        persistLearningAssetManifest()
        // Stage updates for the interface run on the main dispatcher.
        withContext(Dispatchers.Main) { setContinuousLearningStage(allowed, artifact, replay, now, candidateOos, status) }
    } catch (exception: Exception) {
        withContext(Dispatchers.Main) { setContinuousLearningFailure(exception) }
    } finally {
        continuousTrainingRunning = false
    }
}
