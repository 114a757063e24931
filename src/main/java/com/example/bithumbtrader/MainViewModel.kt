/*
 * Connects the dashboard screen to the app's repository, database and stored credentials. Most
 * settings actions read the current settings snapshot from state, write back a copy with one field
 * changed through updateSettings, and then log the change in a coroutine on viewModelScope. Longer
 * repository calls run in launched coroutines, and many are wrapped in runCatching so a failure is
 * logged instead of escaping the scope. Start and stop send "start" and "stop" intents to
 * TradingForegroundService, and they also switch server paper auto mode when remote AI is both
 * enabled and primary.
 */
package com.example.bithumbtrader

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MainViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The cast requires the Application to be a TraderApp; any other Application type makes
     * construction throw ClassCastException.
     */
    private val traderApp = app as TraderApp
    /**
     * The repository's StateFlow is exposed as is, and every settings read in this class goes
     * through state.value.settings.
     */
    val state: StateFlow<DashboardState> = traderApp.repository.state
    /**
     * The DAO flows become StateFlows that start with an empty list and stay collected for 5
     * seconds after the last subscriber leaves, so a short gap such as a screen rotation does not
     * restart the query.
     */
    val trades: StateFlow<List<TradeEntity>> = traderApp.database.dao().trades()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val dailyPerformance: StateFlow<List<DailyPerformanceEntity>> = traderApp.database.dao().dailyPerformanceFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val positions: StateFlow<List<PositionEntity>> = traderApp.database.dao().positions()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Credentials are read and written through this store, which holds the exchange keys and the
     * Trading AI token.
     */
    private val credentials = SecureCredentialStore(app)

    fun start() {
        val app = traderApp
        val cur = state.value.settings
        if (cur.remoteAiEnabled && !cur.remoteAiPrimary && credentials.hasTradingAiToken()) {
            app.repository.updateSettings(cur.copy(remoteAiPrimary = true))
            viewModelScope.launch {
                app.repository.log("SERVER PRIMARY auto-ON on Start (token ready) — Local full scan OFF")
                // runCatching keeps a restore failure inside this coroutine and turns it into a
                // log line instead of an exception that escapes to viewModelScope.
                runCatching { app.repository.restoreServerPaperOnAppStart("START_AUTO_PRIMARY") }
                    .onFailure { app.repository.log("START_AUTO_PRIMARY restore failed: ${it.message}") }
            }
        }
        viewModelScope.launch {
            val settings = state.value.settings
            // There are three cases. Enabled with primary turns server auto on. Enabled without
            // primary only logs. With remote AI off, nothing happens here. In every case the
            // service is still started below.
            if (settings.remoteAiEnabled && settings.remoteAiPrimary) {
                app.repository.setServerPaperAuto(true)
                app.repository.log("PAPER AUTO ON → Hetzner (Android is remote control)")
            } else if (settings.remoteAiEnabled && !settings.remoteAiPrimary) {
                app.repository.log("START on LOCAL path — Primary OFF (set SERVER PRIMARY ON or save Trading token)")
            }
        }
        // The foreground service is started right away, without waiting for either launched
        // coroutine to finish.
        getApplication<Application>().startForegroundService(
            Intent(getApplication(), TradingForegroundService::class.java).setAction("start")
        )
    }

    fun stop() {
        val app = traderApp
        viewModelScope.launch {
            val settings = state.value.settings
            // Server paper auto is switched off only on the primary path, which matches the
            // condition under which start() switched it on.
            if (settings.remoteAiEnabled && settings.remoteAiPrimary) {
                app.repository.setServerPaperAuto(false)
                app.repository.log("PAPER AUTO OFF → Hetzner (persisted on server)")
            }
        }
        // The stop action is sent through startService to the same service class that start()
        // launched.
        getApplication<Application>().startService(Intent(getApplication(), TradingForegroundService::class.java).setAction("stop"))
    }

    fun emergencyStop() {
        stop()
        viewModelScope.launch { traderApp.repository.log("긴급 중지 실행") }
    }

    fun scan() {
        val app = traderApp
        viewModelScope.launch {
            // Unlike the other actions, a manual scan failure goes to reportEngineError rather
            // than to plain log.
            runCatching { app.repository.scanOnce() }
                .onFailure { app.repository.reportEngineError("수동 스캔 실패: ${it.message}") }
        }
    }

    fun checkOta() {
        val app = traderApp
        viewModelScope.launch {
            // The two OTA checks run one after the other in a single coroutine, so the AI model
            // check starts only after the strategy check returns.
            app.repository.checkStrategyOta(true)
            app.repository.checkAiModelOta(true)
        }
    }

    fun forceLocalRetrain() {
        val app = traderApp
        viewModelScope.launch {
            runCatching { app.repository.forceLocalRetrainCheck() }
                .onFailure { app.repository.log("AI 재학습 수동 확인 실패: ${it.message}") }
        }
    }

    fun saveKeys(access: String, secret: String) {
        val app = traderApp
        // The keys are saved synchronously before the log coroutine runs. Only the access key
        // appears in the log, passed through maskSecret.
        credentials.save(access, secret)
        viewModelScope.launch {
            app.repository.log("API 키 저장: ${maskSecret(access)} / secret masked")
        }
    }

    fun saveTradingAiToken(token: String) {
        val app = traderApp
        credentials.saveTradingAiToken(token)
        viewModelScope.launch {
            // Token presence is checked again after saving, so the log records whether the store
            // actually holds a token.
            app.repository.log(
                if (credentials.hasTradingAiToken()) {
                    "AUTH_CLIENT_READY Trading API Token saved ${maskSecret(credentials.tradingAiToken())}"
                } else {
                    "AUTH_TOKEN_MISSING after save attempt"
                }
            )
            // Restore runs only when Primary is on and a token is present. Any failure is logged.
            if (state.value.settings.remoteAiPrimary && credentials.hasTradingAiToken()) {
                runCatching { app.repository.restoreServerPaperOnAppStart("TOKEN_SAVED") }
                    .onFailure { app.repository.log("TOKEN_SAVED restore failed: ${it.message}") }
            }
        }
    }

    fun hasTradingAiToken() = credentials.hasTradingAiToken()

    /**
     * This masks whatever value the store currently returns for the token.
     */
    fun tradingAiTokenMasked() = maskSecret(credentials.tradingAiToken())

    fun setTestMode(enabled: Boolean) {
        val app = traderApp
        // Test mode goes through its own repository method instead of the settings copy-and-update
        // pattern used elsewhere.
        app.repository.setTestMode(enabled)
        viewModelScope.launch { app.repository.log("테스트 모드 ${if (enabled) "ON" else "OFF"}") }
    }

    fun setAutoResumeAfterBoot(enabled: Boolean) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(autoResumeAfterBoot = enabled))
        viewModelScope.launch {
            app.repository.log("재부팅 후 자동매매 재개 ${if (enabled) "ON" else "OFF"}")
        }
    }

    fun updatePaperInitialKrw(value: Double) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(paperInitialKrw = value))
        // toLong truncates the value for the log only; for example, 1000000.9 is logged as
        // 1000000, while the stored setting keeps the full Double.
        viewModelScope.launch { app.repository.log("Paper 초기자금 변경: ${value.toLong()} KRW") }
    }

    fun updateScoreThreshold(value: Double) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(scoreThreshold = value))
        // toInt truncates for the log, so a threshold of 69.9 is logged as 69 but stored as 69.9.
        viewModelScope.launch { app.repository.log("Score 기준 변경: ${value.toInt()}") }
    }

    fun resetPaperAccount(initialKrw: Double) {
        val app = traderApp
        // The reset amount comes from the argument, not from settings.paperInitialKrw.
        viewModelScope.launch { app.repository.resetPaperAccount(initialKrw) }
    }

    fun resetAiLearning() {
        val app = traderApp
        viewModelScope.launch {
            runCatching { app.repository.resetAiLearning("RESET AI LEARNING") }
                .onFailure { app.repository.log("RESET_AI_LEARNING 실패: ${it.message}") }
        }
    }

    fun updateMaxConsecutiveLosses(value: Int) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(maxConsecutiveLosses = value))
        viewModelScope.launch { app.repository.log("연속 손실 한도 변경: ${value}회") }
    }

    fun setDynamicAllocation(enabled: Boolean) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(dynamicAllocationEnabled = enabled))
        viewModelScope.launch {
            app.repository.log("동적 투자비중 ${if (enabled) "ON" else "OFF"}")
        }
    }

    fun updateCrashCooldownMinutes(value: Int) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(crashCooldownMinutes = value))
        viewModelScope.launch { app.repository.log("급락 쿨다운 시간 변경: ${value}분") }
    }

    fun updateLiquidityFloor(value: Double) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(min24hTradePrice = value))
        viewModelScope.launch { app.repository.log("최소 24시간 거래대금 변경: ${value.toLong()} KRW") }
    }

    fun updateLiquidityPercentile(value: Double) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(liquidityPercentileThreshold = value))
        // The fraction is shown as a truncated percent. For example, 0.35 logs 35%, and 0.299
        // gives 29.9, which logs as 29%.
        viewModelScope.launch { app.repository.log("유동성 상대 기준 변경: ${(value * 100).toInt()}%") }
    }

    fun setDynamicLiquidity(enabled: Boolean) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(dynamicLiquidityEnabled = enabled))
        viewModelScope.launch {
            app.repository.log("동적 유동성 필터 ${if (enabled) "ON" else "OFF"}")
        }
    }

    fun setRegimeStrategySetsEnabled(enabled: Boolean) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(regimeStrategySetsEnabled = enabled))
        viewModelScope.launch {
            app.repository.log("국면 전략 세트 ${if (enabled) "ON" else "OFF"}")
        }
    }

    fun setRegimeStrategySetsPaperApply(enabled: Boolean) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(regimeStrategySetsPaperApplyEnabled = enabled))
        viewModelScope.launch {
            app.repository.log("국면 전략 세트 Paper 자동적용 ${if (enabled) "ON" else "OFF"}")
        }
    }

    fun setRemoteAiEnabled(enabled: Boolean) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(
            current.copy(
                remoteAiEnabled = enabled,
                remoteAiPrimary = if (enabled) current.remoteAiPrimary else false,
            )
        )
        viewModelScope.launch { app.repository.log("Remote AI ${if (enabled) "ON" else "OFF"}") }
    }

    fun setRemoteAiPrimary(enabled: Boolean) {
        val app = traderApp
        val current = state.value.settings
        // Primary can only take effect when remote AI is already enabled. For example, enabled =
        // true with remoteAiEnabled = false gives false, so OFF is logged and no restore runs.
        val effective = enabled && current.remoteAiEnabled
        app.repository.updateSettings(current.copy(remoteAiPrimary = effective))
        viewModelScope.launch {
            // The log text shows that local full scan is the inverse of the effective primary
            // flag.
            app.repository.log("SERVER PRIMARY(PAPER) ${if (effective) "ON" else "OFF"} — Local full scan ${if (effective) "OFF" else "ON"}")
            if (effective) {
                runCatching { app.repository.restoreServerPaperOnAppStart("PRIMARY_TOGGLE_ON") }
                    .onFailure { app.repository.log("PRIMARY restore failed: ${it.message}") }
            }
        }
    }

    fun setRemoteLearningEnabled(enabled: Boolean) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(remoteLearningEnabled = enabled))
        viewModelScope.launch { app.repository.log("Remote Learning ${if (enabled) "ON" else "OFF"}") }
    }

    fun updateLocalShadowIntervalMinutes(value: Int) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(localShadowIntervalMinutes = value))
        viewModelScope.launch { app.repository.log("Local Shadow 간격: ${value}분") }
    }

    fun updateStopLossCooldown(value: Int) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(stopLossCooldownMinutes = value))
        viewModelScope.launch { app.repository.log("손절 쿨다운 변경: ${value}분") }
    }

    fun updateTrailingCooldown(value: Int) {
        val app = traderApp
        val current = state.value.settings
        app.repository.updateSettings(current.copy(trailingStopCooldownMinutes = value))
        viewModelScope.launch { app.repository.log("Trailing 손절 쿨다운 변경: ${value}분") }
    }

    fun resetConsecutiveLossLock() {
        val app = traderApp
        // This call and the two kill-switch calls below are launched without runCatching, unlike
        // the restore and refresh calls.
        viewModelScope.launch { app.repository.resetConsecutiveLossLock() }
    }

    fun engageKillSwitch(reason: String) {
        val app = traderApp
        viewModelScope.launch { app.repository.engageKillSwitch(reason) }
    }

    fun resetKillSwitch() {
        val app = traderApp
        viewModelScope.launch { app.repository.resetKillSwitch() }
    }

    fun selectExchange(exchange: ExchangeId) {
        val app = traderApp
        // The exchange is selected synchronously before the coroutine runs. The restore label then
        // carries the exchange name, for example "EXCHANGE_SWITCH_" followed by exchange.name.
        app.repository.selectExchange(exchange)
        viewModelScope.launch {
            app.repository.log("[EXCHANGE] UI -> ${exchange.name}")
            runCatching { app.repository.restoreServerPaperOnAppStart("EXCHANGE_SWITCH_${exchange.name}") }
                .onFailure { app.repository.log("EXCHANGE_SWITCH restore failed: ${it.message}") }
            // The refresh has its own runCatching, so it still runs after a restore failure.
            runCatching { app.repository.refreshServerPaperTrades("EXCHANGE_SWITCH") }
                .onFailure { app.repository.log("PAPER_TRADES_REFRESH failed: ${it.message}") }
        }
    }

    fun refreshServerPaperTrades() {
        val app = traderApp
        viewModelScope.launch {
            runCatching { app.repository.refreshServerPaperTrades("UI_TAB") }
                .onFailure { app.repository.log("PAPER_TRADES_REFRESH failed: ${it.message}") }
        }
    }

    /**
     * This only reports whether the credential store holds exchange keys; the key values are not
     * exposed.
     */
    fun hasKeys() = credentials.hasKeys()

}
