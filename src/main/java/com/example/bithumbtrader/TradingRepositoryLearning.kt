/*
 * Keeps the AI and strategy assets of the repository current and reports each step in _state. The
 * two OTA checks fetch a remote strategy config or model artifact and wait ten minutes between
 * non-forced calls. forceLocalRetrainCheck trains a candidate on resolved samples and keeps it
 * only when it scores better on held-out data. Continuous-learning counters and the promoted model
 * are restored from, and gated by, keys in the settings table. resetAiLearning wipes all of this
 * and starts a new lineage, and persistLearningAssetManifest snapshots counts and checksums and
 * compares the snapshot with the one saved before it. The OTA checks, the retrain and the reset
 * rethrow cancellation; any other exception becomes a FAILED status and a WARN log.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Ten minutes in milliseconds (10 × 60 × 1000 = 600,000). Each OTA kind keeps its own last-check
 * timestamp, so the two throttles run independently.
 */
private const val OTA_CHECK_INTERVAL_MS = 10 * 60 * 1000L
/**
 * Settings key of the learning lineage id. resetAiLearning writes a fresh UUID under it, and
 * persistLearningAssetManifest creates one only when the key is absent.
 */
private const val LINEAGE_KEY = "learning_lineage_id"
private const val MANIFEST_KEY = "learning_asset_manifest"
/**
 * Source tag for retrained models. It is written on adopted runs and their version rows, and
 * checkAiModelOta compares against it to keep a retrained model.
 */
private const val LOCAL_RETRAIN = "LOCAL_RETRAIN"
/**
 * Moshi with the reflective Kotlin adapter factory, so data classes such as TradingSettings can be
 * turned into plain maps and back without generated adapters.
 */
private val learningMoshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

/**
 * Fetches the strategy config; a newer version overlays its fields on the settings (validated and
 * saved by updateSettings). A non-forced call within the interval of the last check does nothing.
 */
suspend fun TradingRepository.checkStrategyOta(force: Boolean = false) {
    // A single timestamp serves the throttle check and lastStrategyUpdateAt.
    val now = System.currentTimeMillis()
    if (!force && now - lastStrategyOtaCheckAt < OTA_CHECK_INTERVAL_MS) return
    // This is stamped before the fetch, so a failed fetch also counts as a check, and the next
    // non-forced call waits the full interval.
    lastStrategyOtaCheckAt = now
    _state.update { it.copy(otaStatus = OtaStatus.CHECKING) }
    try {
        val config = withContext(Dispatchers.IO) { StrategyOtaClient().fetch() }
        // The version is compared with the one in state, not in the settings. An equal or older
        // config reports NO_UPDATE and touches nothing.
        if (config.version <= state.value.strategyVersion) {
            _state.update { it.copy(otaStatus = OtaStatus.NO_UPDATE, otaMessage = "전략 v${it.strategyVersion} 최신") }
            return
        }
        // The settings are overlaid and saved first; strategyVersion in state moves only after
        // updateSettings returns without throwing.
        updateSettings(overlayStrategyConfig(settings, config))
        _state.update {
            it.copy(
                strategyVersion = config.version,
                lastStrategyUpdateAt = now,
                otaStatus = OtaStatus.UPDATED,
                otaMessage = config.message ?: "전략 v${config.version} 적용"
            )
        }
        log("전략 OTA 적용 v${config.version}")
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that a cancelled coroutine stops instead of being reported
        // as an OTA failure.
        throw e
    } catch (e: Exception) {
        _state.update { it.copy(otaStatus = OtaStatus.FAILED, otaMessage = "전략 OTA 실패: ${e.message}") }
        log("전략 OTA 실패: ${e.message}", "WARN")
    }
}

/** The config's fields carry the settings' own names; the others (version, message, ...) have no setting. */
private fun overlayStrategyConfig(current: TradingSettings, config: RemoteStrategyConfig): TradingSettings {
    // Both objects become maps keyed by property name, so a config field overrides the setting of
    // the same name.
    val adapter = learningMoshi.adapter(TradingSettings::class.java)
    @Suppress("UNCHECKED_CAST")
    val base = adapter.toJsonValue(current) as Map<String, Any?>
    @Suppress("UNCHECKED_CAST")
    val remote = learningMoshi.adapter(RemoteStrategyConfig::class.java).toJsonValue(config) as Map<String, Any?>
    // Keys the settings lack, and null config values, are dropped, so a missing remote field keeps
    // the current value. For example, base {a=1, b=2} + remote {b=5, version=3, c=null} yields
    // {a=1, b=5}. If decoding gives null, the current settings are returned unchanged.
    return adapter.fromJsonValue(base + remote.filter { (key, value) -> key in base && value != null })
        ?: current
}

/**
 * Fetches the model artifact; building it runs the model's own checks, and AiModelPrecedencePolicy
 * decides whether it replaces the current one (a validated local retrain holds).
 */
suspend fun TradingRepository.checkAiModelOta(force: Boolean = false) {
    // Same throttle as the strategy check, with its own timestamp.
    val now = System.currentTimeMillis()
    if (!force && now - lastAiModelOtaCheckAt < OTA_CHECK_INTERVAL_MS) return
    lastAiModelOtaCheckAt = now
    _state.update { it.copy(aiOtaStatus = OtaStatus.CHECKING) }
    try {
        val (artifact, raw) = withContext(Dispatchers.IO) { AiModelOtaClient().fetch() }
        // Building the model runs its checks; a throw here reaches the catch below and sets
        // aiOtaStatus FAILED.
        val model = BundledLogisticAiModel(artifact)
        // Only a retrain that beat its baseline is ever adopted, so a LOCAL_RETRAIN model is a validated one.
        val source = state.value.aiModelSource
        // The policy receives the current source, the fetched and current versions, and whether
        // the current model is a local retrain. A false result leaves the model untouched.
        if (!AiModelPrecedencePolicy.shouldApplyOta(source, model.version, aiModel.version, source == LOCAL_RETRAIN)) {
            val message = if (source == LOCAL_RETRAIN) "검증된 로컬 재학습 모델 유지" else "AI 모델 v${aiModel.version} 최신"
            _state.update { it.copy(aiOtaStatus = OtaStatus.NO_UPDATE, aiOtaMessage = message) }
            return
        }
        // The model and its raw JSON are replaced together; persistLearningAssetManifest checksums
        // aiModelJson.
        aiModel = model
        aiModelJson = raw
        _state.update {
            it.copy(
                aiModelVersion = model.version,
                aiModelSource = "OTA_VALIDATED",
                lastAiModelUpdateAt = now,
                aiOtaStatus = OtaStatus.UPDATED,
                aiOtaMessage = "AI 모델 v${model.version} 적용"
            )
        }
        log("AI 모델 OTA 적용 v${model.version}")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        _state.update { it.copy(aiOtaStatus = OtaStatus.FAILED, aiOtaMessage = "AI 모델 OTA 실패: ${e.message}") }
        log("AI 모델 OTA 실패: ${e.message}", "WARN")
    }
}

/**
 * Retrains the logistic model on the resolved samples (oldest for training, newest held out) and
 * adopts it only when AiRetrainPolicy says it beats the current model; every run leaves a row.
 */
suspend fun TradingRepository.forceLocalRetrainCheck() {
    val now = System.currentTimeMillis()
    try {
        // Sorted oldest first so that takeLast below holds out the newest samples for validation.
        val resolved = dao.resolvedAiSamples().sortedBy { it.time }
        val examples = resolved.mapNotNull { sample ->
            val label = sample.outcomeLabel ?: return@mapNotNull null
            // Features are stored as comma-separated numbers. A single unparsable piece drops the
            // whole sample; for example, "0.1, x,0.3" gives no example.
            val features = sample.featuresJson.split(",").map { it.trim().toDoubleOrNull() }
            if (features.any { it == null }) null else OnDeviceModelTrainer.TrainingExample(features.filterNotNull(), label)
        }
        // The total counts every stored sample, resolved or not. resolved.size counts samples
        // before the label and feature filtering, so both can exceed examples.size.
        val total = dao.totalAiSampleCount()
        _state.update { it.copy(aiTrainingSampleCount = total, aiResolvedSampleCount = resolved.size) }
        // The minimum is checked against the parsed examples, not the raw resolved rows.
        if (!AiRetrainPolicy.hasEnoughData(examples.size)) {
            val message = "재학습 표본 부족: ${examples.size}/${AiRetrainPolicy.MIN_TRAINING_SAMPLES}"
            _state.update { it.copy(aiRetrainStatus = OtaStatus.NO_UPDATE, aiRetrainMessage = message) }
            log("AI 로컬 재학습 보류: $message")
            return
        }
        val validationSize = AiRetrainPolicy.validationSize(examples.size)
        // Training and validation are disjoint: validation is the last validationSize examples and
        // training is everything before them.
        val training = examples.dropLast(validationSize)
        val validation = examples.takeLast(validationSize)
        // aiLocalGeneration advances only on adoption, so a rejected run's generation number is
        // given again to the next run.
        val generation = state.value.aiLocalGeneration + 1
        // The trainer returns null when the examples cannot be trained on, reported as a data
        // format mismatch. Otherwise the artifact's version is set to the generation.
        val artifact = OnDeviceModelTrainer.train(training)?.copy(modelVersion = generation)
        if (artifact == null) {
            _state.update { it.copy(aiRetrainStatus = OtaStatus.NO_UPDATE, aiRetrainMessage = "재학습 불가: 학습 데이터 형식 불일치") }
            log("AI 로컬 재학습 불가: 학습 데이터 형식 불일치")
            return
        }
        val candidate = BundledLogisticAiModel(artifact)
        val candidateAccuracy = OnDeviceModelTrainer.accuracyOfModel(candidate, validation)
        // The candidate and the current model are scored on the same held-out examples, so
        // shouldAdopt compares like with like.
        val baselineAccuracy = OnDeviceModelTrainer.accuracyOfModel(aiModel, validation)
        val adopted = AiRetrainPolicy.shouldAdopt(candidateAccuracy, baselineAccuracy)
        // The accuracies are shown with three decimals; for example, 0.61234 prints as 0.612.
        val reason = "${if (adopted) "채택" else "기각"}: 검증 정확도 ${"%.3f".format(candidateAccuracy)} / 기준 ${"%.3f".format(baselineAccuracy)}"
        val json = OnDeviceAiModel.toJson(artifact)
        // A version row is inserted on every run that reaches this point, adopted or rejected, so
        // the history also records rejected candidates.
        dao.insertModelVersion(
            StrategyModelVersionEntity(
                generation = generation,
                source = LOCAL_RETRAIN,
                createdAt = now,
                trainingSamples = training.size,
                validationSamples = validation.size,
                validationAccuracy = candidateAccuracy,
                baselineAccuracy = baselineAccuracy,
                adopted = adopted,
                reason = reason,
                modelJson = json
            )
        )
        // The live model changes only on adoption; a rejected candidate exists only in its version
        // row.
        if (adopted) {
            aiModel = candidate
            aiModelJson = json
        }
        // The summary list is read after the insert, so it includes this run.
        val versions = dao.recentModelVersions().map {
            AiModelVersionSummary(it.generation, it.source, it.createdAt, it.adopted, it.validationAccuracy, it.baselineAccuracy, it.trainingSamples, it.reason)
        }
        _state.update {
            val retrained = it.copy(
                lastAiLocalRetrainAt = now,
                aiRetrainStatus = if (adopted) OtaStatus.UPDATED else OtaStatus.NO_UPDATE,
                aiRetrainMessage = reason,
                recentModelVersions = versions
            )
            // Version, source and generation fields change only on adoption; a rejected run
            // updates just the retrain status, message and history.
            if (adopted) {
                retrained.copy(aiLocalGeneration = generation, aiModelVersion = generation, aiModelSource = LOCAL_RETRAIN, lastAiModelUpdateAt = now)
            } else {
                retrained
            }
        }
        log("AI 로컬 재학습 G$generation $reason")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        _state.update { it.copy(aiRetrainStatus = OtaStatus.FAILED, aiRetrainMessage = "재학습 실패: ${e.message}") }
        log("AI 로컬 재학습 실패: ${e.message}", "WARN")
    }
}

/** What runContinuousLearning keeps in the settings table: the promoted model and the last run's counters. */
internal suspend fun TradingRepository.restoreContinuousLearning() {
    // The settings table is read as a key/value map.
    val saved = dao.settings().associate { it.key to it.value }
    // A blank value, as resetAiLearning writes, means there is no saved model, and the current
    // deepLearningModel is left as it is.
    saved["continuous_learning_model_json"]?.takeIf { it.isNotBlank() }?.let { json ->
        val artifact = ContinuousLearningEngine.fromJson(json)
        deepLearningModel = DeepLearningCandidateModel(artifact)
        deepLearningModelVersion = artifact.modelVersion
    }
    // Missing or unparsable counters fall back to 0, so the next gate measures all samples and the
    // interval from time zero.
    lastContinuousTrainingSampleCount = saved["continuous_learning_last_count"]?.toIntOrNull() ?: 0
    lastContinuousTrainingAt = saved["continuous_learning_last_at"]?.toLongOrNull() ?: 0L
}

/**
 * Starts a continuous-learning run in the background when it is enabled, none is running, enough
 * new resolved PAPER samples arrived since the last run and its interval has passed.
 */
internal suspend fun TradingRepository.maybeRunContinuousLearning(now: Long = System.currentTimeMillis()) {
    val s = settings
    if (!s.continuousLearningEnabled || continuousTrainingRunning) return
    // The interval is in minutes; for example, 30 → 1,800,000 ms must have passed since the last
    // run.
    if (now - lastContinuousTrainingAt < s.continuousLearningIntervalMinutes * 60_000L) return
    val samples = dao.continuousLearningSamples()
    // Only growth since the last run counts. For example, 250 samples with the last count at 200
    // and a trigger of 100 is skipped.
    if (samples.size - lastContinuousTrainingSampleCount < s.continuousLearningTriggerSamples) return
    // runContinuousLearning clears the flag on every exit path.
    continuousTrainingRunning = true
    // The run is launched in the repository scope with this sample list and timestamp, and the
    // caller returns without waiting for it.
    scope.launch { runContinuousLearning(samples, now) }
}

/**
 * Clears the learning tables (samples, prediction journal) and the learned model state: the bundled
 * model is back, the continuous-learning model and counters are gone, and a new learning lineage begins.
 */
suspend fun TradingRepository.resetAiLearning(reason: String) {
    try {
        dao.clearAiTrainingSamples()
        dao.clearPredictionJournal()
        // The bundled asset model becomes the current model, and the null JSON means the manifest
        // checksums no OTA or retrain payload.
        aiModel = OnDeviceAiModel.fromAsset(context)
        aiModelJson = null
        deepLearningModel = null
        deepLearningModelVersion = "-"
        lastContinuousTrainingSampleCount = 0
        lastContinuousTrainingAt = 0L
        // Blank and "0" values are what restoreContinuousLearning reads back as no model and zero
        // counters, so a restart stays reset.
        dao.upsertSetting(SettingEntity("continuous_learning_model_json", ""))
        dao.upsertSetting(SettingEntity("continuous_learning_last_count", "0"))
        dao.upsertSetting(SettingEntity("continuous_learning_last_at", "0"))
        // A new lineage id marks everything learned from now on as a fresh line.
        dao.upsertSetting(SettingEntity(LINEAGE_KEY, UUID.randomUUID().toString()))
        _state.update {
            it.copy(
                aiModelVersion = aiModel.version,
                aiModelSource = "BUNDLED",
                aiTrainingSampleCount = 0,
                aiResolvedSampleCount = 0,
                aiLocalGeneration = 0,
                aiRetrainStatus = OtaStatus.IDLE,
                aiRetrainMessage = "AI 학습 초기화: $reason",
                continuousLearning = ContinuousLearningState()
            )
        }
        // The manifest is rewritten after the reset, so the continuity status compares the new
        // lineage and zero counts with the old manifest.
        persistLearningAssetManifest()
        log("AI 학습 초기화: $reason")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        _state.update { it.copy(aiRetrainStatus = OtaStatus.FAILED, aiRetrainMessage = "AI 학습 초기화 실패: ${e.message}") }
        log("AI 학습 초기화 실패: ${e.message}", "WARN")
    }
}

/**
 * Records what the learning assets hold now (counts, model checksums, lineage) and compares it with
 * the manifest saved last time; the result is shown as learningAssetContinuity.
 */
internal suspend fun TradingRepository.persistLearningAssetManifest() {
    val saved = dao.settings().associate { it.key to it.value }
    // The settings are read once. A lineage id is created and saved only if none exists yet.
    val lineage = saved[LINEAGE_KEY] ?: UUID.randomUUID().toString().also { dao.upsertSetting(SettingEntity(LINEAGE_KEY, it)) }
    // A previous manifest that fails to parse is treated as absent.
    val previous = saved[MANIFEST_KEY]?.let { runCatching { LearningAssetIntegrity.fromJson(it) }.getOrNull() }
    // If package info cannot be read, the app version becomes "-" and the code 0.
    val info = runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()
    val now = System.currentTimeMillis()
    val current = state.value
    // One checksum of aiModelJson fills both the model and the production checksum fields.
    val modelChecksum = LearningAssetIntegrity.checksum(aiModelJson)
    val manifest = LearningAssetManifest(
        schemaVersion = AppDatabase.SCHEMA_VERSION,
        appVersion = info?.versionName ?: "-",
        appVersionCode = info?.longVersionCode?.toInt() ?: 0,
        learningLineageId = lineage,
        aiTrainingSampleCount = dao.totalAiSampleCount(),
        historicalSampleCount = dao.aiSampleCountBySource("HISTORICAL"),
        paperSampleCount = dao.aiSampleCountBySource("PAPER"),
        liveSampleCount = dao.aiSampleCountBySource("LIVE"),
        resolvedSampleCount = dao.resolvedAiSampleCount(),
        predictionJournalCount = dao.predictionJournalCount(),
        hardExampleCount = dao.hardExampleCount(),
        modelVersion = aiModel.version.toString(),
        modelSource = current.aiModelSource,
        modelChecksum = modelChecksum,
        productionModelChecksum = modelChecksum,
        continuousModelChecksum = LearningAssetIntegrity.checksum(saved["continuous_learning_model_json"]),
        continuousLearningLastCount = lastContinuousTrainingSampleCount,
        continuousLearningLastAt = lastContinuousTrainingAt,
        championVersion = deepLearningModelVersion,
        challengerVersion = current.continuousLearning.challengerVersion,
        shadowTradeCount = dao.shadowTradeCount(),
        researchHypothesisCount = dao.researchHypothesisCount(),
        smartReentryStateCount = dao.smartReentryStateCount(),
        scalpingDiagnosticCount = dao.scalpingDiagnosticCount(),
        createdAt = previous?.createdAt ?: now,
        updatedAt = now,
    )
    // The comparison runs against the previous manifest before it is overwritten. The saved
    // manifest keeps the first createdAt, so the next call compares against this one.
    val comparison = LearningAssetIntegrity.compare(previous, manifest)
    dao.upsertSetting(SettingEntity(MANIFEST_KEY, LearningAssetIntegrity.toJson(manifest)))
    _state.update {
        it.copy(
            learningAssetContinuity = it.learningAssetContinuity.copy(
                status = comparison.status,
                message = comparison.reasons.joinToString(", "),
                previousAppVersion = previous?.appVersion ?: "-",
                currentAppVersion = manifest.appVersion,
                previousSchemaVersion = previous?.schemaVersion ?: 0,
                currentSchemaVersion = manifest.schemaVersion,
                checksumStatus = if (comparison.checksumMatches) "MATCH" else "MISMATCH",
                lineageStatus = if (comparison.lineageMatches) "MATCH" else "RESET",
                manifest = manifest
            )
        )
    }
}
