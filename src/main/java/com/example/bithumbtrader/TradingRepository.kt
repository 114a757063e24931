package com.example.bithumbtrader

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock

/**
 * The orchestrator between the screen, the service and the engines: it owns the dashboard state,
 * the settings (kept in the `settings` table) and the event log.
 */
class TradingRepository(
    internal val context: Context,
    val dao: TradingDao
) {
    internal val _state = MutableStateFlow(DashboardState())
    val state: StateFlow<DashboardState> = _state.asStateFlow()
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val settings: TradingSettings get() = _state.value.settings

    /** The on-device model; LocalAiDecisionProvider reads it at every decision, so a swap applies at once. */
    @Volatile
    var aiModel: OnDeviceAiModel = OnDeviceAiModel.fromAsset(context)

    init {
        // Loaded before the first reader: the service and the screen read settings right away.
        runBlocking(Dispatchers.IO) {
            val saved = dao.settings().firstOrNull { it.key == SETTINGS_KEY }?.value
                ?.let { runCatching { settingsAdapter.fromJson(it) }.getOrNull() }
            val logs = dao.events().first().map(::formatEvent)
            _state.update { s ->
                val loaded = saved?.let(TradingSettingsValidator::sanitize) ?: s.settings
                s.copy(settings = loaded, mode = loaded.mode, testMode = loaded.testMode, logs = logs)
            }
        }
    }

    /** Applies the settings at once (callers re-read state right after) and saves them. */
    fun updateSettings(value: TradingSettings) {
        val sane = TradingSettingsValidator.sanitize(value)
        _state.update { it.copy(settings = sane, mode = sane.mode, testMode = sane.testMode) }
        // Saves run one at a time and write the newest settings, so a quick second change can't be overwritten by the first.
        scope.launch { settingsSaveLock.withLock { dao.upsertSetting(SettingEntity(SETTINGS_KEY, settingsAdapter.toJson(settings))) } }
    }

    fun setTestMode(enabled: Boolean) = updateSettings(settings.copy(testMode = enabled))

    suspend fun log(message: String, level: String = "INFO") {
        val event = AppEventEntity(time = System.currentTimeMillis(), level = level, message = message)
        _state.update { it.copy(logs = (listOf(formatEvent(event)) + it.logs).take(MAX_LOGS)) }
        dao.upsertEvent(event)
    }

    suspend fun reportEngineError(message: String) {
        _state.update { it.copy(engineStatus = EngineStatus.ERROR) }
        log("ENGINE_ERROR $message", "ERROR")
    }

    private fun formatEvent(e: AppEventEntity): String =
        "${SimpleDateFormat("HH:mm:ss", Locale.KOREA).format(Date(e.time))} [${e.level}] ${e.message}"

    // --- news ---
    /** The feeds that checkNews reads (RssNewsDataProvider's defaults); its lastStatus is the feeds' health. */
    internal var newsProvider = RssNewsDataProvider()

    // --- learning and OTA ---
    /** When each OTA check last ran (manual or periodic); a non-forced check waits out the interval. */
    @Volatile
    internal var lastStrategyOtaCheckAt = 0L
    @Volatile
    internal var lastAiModelOtaCheckAt = 0L
    /** The JSON of the applied OTA or local model (null for the bundled one), for the learning-asset checksum. */
    @Volatile
    internal var aiModelJson: String? = null
    @Volatile
    internal var deepLearningModel: DeepLearningCandidateModel? = null
    @Volatile
    internal var deepLearningModelVersion: String = "-"
    @Volatile
    internal var lastContinuousTrainingSampleCount = 0
    @Volatile
    internal var lastContinuousTrainingAt = 0L
    @Volatile
    internal var continuousTrainingRunning = false

    // The continuous-learning model and counters that the last run saved come back at start.
    init { runBlocking(Dispatchers.IO) { restoreContinuousLearning() } }

    // --- server primary ---
    @Volatile private var aiProvidersFor: Pair<String, CompositeAiDecisionProvider>? = null

    /** Server AI over the on-device model; rebuilt when settings.remoteAiBaseUrl changes, as the client holds its URL. */
    val aiDecisionProvider: CompositeAiDecisionProvider
        @Synchronized get() = aiProvidersFor?.takeIf { it.first == settings.remoteAiBaseUrl }?.second
            ?: buildAiDecisionProvider(settings.remoteAiBaseUrl).also { aiProvidersFor = settings.remoteAiBaseUrl to it }
    val hetznerAiDecisionProvider: HetznerAiDecisionProvider get() = aiDecisionProvider.remoteProvider()
    internal val remoteDecisionByMarket: MutableMap<String, AiDecisionBundle> = ConcurrentHashMap()
    @Volatile internal var scanSequence = 0L
    @Volatile internal var lastSuccessfulScanAt = 0L
    @Volatile internal var scanSuccessCount = 0L
    internal val deviceSessionId: String = UUID.randomUUID().toString()

    // --- scan ---
    internal val strategy = StrategyEngine()
    /** The last 30 strategy scores per market (entry timing's score velocity); replaced under its own lock. */
    internal val scoreHistory = mutableMapOf<String, ArrayDeque<ScorePoint>>()
    internal val previousAccTradePrice = ConcurrentHashMap<String, Double>()
    internal val regimeHysteresis = RegimeHysteresis()
    internal val gateFunnelTracker = HourlyGateFunnelTracker()
    internal val reentryCoordinator = MarketReentryCoordinator()
    internal val smartReentryCoordinator = SmartReentryCoordinator()
    /** One scan pass at a time: the Scan button and the service loop may ask together. */
    internal val scanMutex = kotlinx.coroutines.sync.Mutex()

    // --- market data ---
    // Built at first use, so an Endpoints override set before the first scan still applies.
    internal val tickerStream: BithumbTickerStream by lazy { BithumbTickerWebSocket(ApiFactory.wsClient()) }
    val marketData: CachedMarketDataProvider by lazy { CachedMarketDataProvider(BithumbMarketDataProvider(ApiFactory.publicApi())) }
    internal val derivativesProvider: BybitDerivativesDataProvider? by lazy {
        BybitDerivativesDataProvider(BybitApiFactory.publicApi(), liquidationStream = BybitLiquidationStream(ApiFactory.wsClient()))
    }
    internal val derivativesSnapshots = ConcurrentHashMap<String, DerivativesDataSnapshot>()
    internal val derivativesIntelligence = ConcurrentHashMap<String, GlobalDerivativesIntelligence>()
    internal val previousOrderbooks = ConcurrentHashMap<String, OrderbookModel>()

    // --- research ---
    internal val liquidityOverblockingTracker = LiquidityOverblockingTracker()
    /** The smart re-entry gate's verdicts of the running pass, saved when it ends. */
    internal val smartReentryAttempts = java.util.concurrent.ConcurrentLinkedQueue<SmartReentryAttemptEntity>()
    /** Lowest and highest price the passes saw per tracked buy (MFE and MAE); kept in memory only. */
    internal val researchExtremes = ConcurrentHashMap<String, Pair<Double, Double>>()
    /** Re-judges a sell's loss cause and counterfactual exits when its 30 and 60 minute prices arrive; kept in memory only. */
    internal val exitJudgements = ConcurrentHashMap<String, suspend (PostExitSnapshotEntity?, PostExitSnapshotEntity?) -> Unit>()

    // --- risk and capital ---
    /** The historical bootstrap runs once per process, even when it finds too few candles. */
    @Volatile internal var historicalBootstrapTried = false

    // --- shadow and regime research ---
    /** Each local pass's time, regime and ticker prices, until the regime accuracy horizon judges it (one pass at a time, under scanMutex). */
    internal val regimePriceMarks = ArrayDeque<Triple<Long, MarketRegimeSnapshot, Map<String, Double>>>()

    // --- risk ---
    /** Orders the saves of updateSettings. */
    private val settingsSaveLock = kotlinx.coroutines.sync.Mutex()

    companion object {
        const val SETTINGS_KEY = "trading_settings"
        private const val MAX_LOGS = 300
        private val settingsAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            .adapter(TradingSettings::class.java)
    }
}
