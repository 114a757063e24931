/*
 * Puts a remote AI brain client and a local decision provider behind AiDecisionProvider, and keeps
 * the latest health, dashboard, latency, error and link status in volatile fields that other
 * threads can read. Dashboard fetches and health refreshes write to those fields, while the
 * paper-state, paper-trade, paper-auto and device-verify calls pass straight through to the
 * client. decide never asks the remote brain for a decision: it returns either a local decision or
 * a placeholder that points to the server dashboard, and it limits how often local shadow runs
 * happen by using a stored timestamp. Each method that takes an ExchangeId sends UPBIT to the
 * upbit variant and every other exchange to the default one.
 */
package com.example.bithumbtrader

import java.util.concurrent.ConcurrentHashMap

class HetznerAiDecisionProvider(
    private val client: HetznerAiBrainClient,
    private val local: LocalAiDecisionProvider,
    private val settingsProvider: () -> TradingSettings,
) : AiDecisionProvider {
    /**
     * Each field is written on its own, so a reader may see values that come from different
     * refreshes.
     */
    @Volatile var lastHealth: RemoteAiBrainHealth? = null
    @Volatile var lastDashboard: RemoteDashboardSnapshot? = null
    @Volatile var lastError: String? = null
    @Volatile var lastNetworkLatencyMs: Long? = null
    @Volatile var lastLinkStatus: AiBrainLinkStatus = AiBrainLinkStatus.DISABLED
    /**
     * markDecisionUsed returns true only the first time an id is added and false for duplicates.
     * Nothing here removes ids, so the set only grows.
     */
    private val usedDecisionIds = ConcurrentHashMap.newKeySet<String>()
    /**
     * This starts at 0, so the first throttled check passes whenever nowMs is at least one
     * interval.
     */
    @Volatile private var lastLocalShadowAtMs: Long = 0L

    fun markDecisionUsed(decisionId: String): Boolean = usedDecisionIds.add(decisionId)

    fun fetchDashboard(limit: Int = 15, refresh: Boolean = false): HetznerAiBrainClient.Timed<RemoteDashboardSnapshot> {
        val timed = client.dashboard(limit = limit, refresh = refresh)
        lastDashboard = timed.value
        lastNetworkLatencyMs = timed.networkLatencyMs
        // A snapshot with no health keeps the earlier health. The link status is then worked out
        // from a health object built from serverHealth.
        lastHealth = timed.value.health ?: lastHealth
        lastLinkStatus = RemoteDecisionPolicy.linkStatus(timed.value.health ?: RemoteAiBrainHealth(status = timed.value.serverHealth), error = false)
        lastError = null
        return timed
    }

    fun fetchUpbitDashboard(limit: Int = 15, refresh: Boolean = false): HetznerAiBrainClient.Timed<RemoteDashboardSnapshot> {
        val timed = client.upbitDashboard(limit = limit, refresh = refresh)
        lastDashboard = timed.value
        lastNetworkLatencyMs = timed.networkLatencyMs
        lastHealth = timed.value.health ?: lastHealth
        lastLinkStatus = RemoteDecisionPolicy.linkStatus(timed.value.health ?: RemoteAiBrainHealth(status = timed.value.serverHealth), error = false)
        lastError = null
        return timed
    }

    fun fetchDashboardFor(exchange: ExchangeId, limit: Int = 15, refresh: Boolean = false): HetznerAiBrainClient.Timed<RemoteDashboardSnapshot> {
        // Every exchange other than UPBIT goes to the default dashboard.
        return if (exchange == ExchangeId.UPBIT) fetchUpbitDashboard(limit = limit, refresh = refresh) else fetchDashboard(limit = limit, refresh = refresh)
    }

    fun fetchPaperState(): HetznerAiBrainClient.Timed<RemotePaperState> {
        return client.paperState()
    }

    fun fetchUpbitPaperState(): HetznerAiBrainClient.Timed<RemotePaperState> {
        return client.upbitPaperState()
    }

    fun fetchPaperStateFor(exchange: ExchangeId): HetznerAiBrainClient.Timed<RemotePaperState> {
        return if (exchange == ExchangeId.UPBIT) fetchUpbitPaperState() else fetchPaperState()
    }

    fun fetchPaperTrades(limit: Int = 100): HetznerAiBrainClient.Timed<RemotePaperTradesResponse> {
        return client.paperTrades(limit = limit)
    }

    fun fetchUpbitPaperTrades(limit: Int = 100): HetznerAiBrainClient.Timed<RemotePaperTradesResponse> {
        return client.upbitPaperTrades(limit = limit)
    }

    fun fetchPaperTradesFor(exchange: ExchangeId, limit: Int = 100): HetznerAiBrainClient.Timed<RemotePaperTradesResponse> {
        return if (exchange == ExchangeId.UPBIT) fetchUpbitPaperTrades(limit) else fetchPaperTrades(limit)
    }

    fun setPaperAuto(enabled: Boolean, source: String = "ANDROID"): HetznerAiBrainClient.Timed<RemotePaperAutoResponse> {
        return client.setPaperAuto(enabled = enabled, source = source)
    }

    fun setUpbitPaperAuto(enabled: Boolean, source: String = "ANDROID"): HetznerAiBrainClient.Timed<RemotePaperAutoResponse> {
        return client.setUpbitPaperAuto(enabled = enabled, source = source)
    }

    fun setPaperAutoFor(exchange: ExchangeId, enabled: Boolean, source: String = "ANDROID"): HetznerAiBrainClient.Timed<RemotePaperAutoResponse> {
        return if (exchange == ExchangeId.UPBIT) setUpbitPaperAuto(enabled, source) else setPaperAuto(enabled, source)
    }

    // When the remote brain is primary, the local shadow runs at most once per configured interval.
    private fun shouldRunLocalShadow(settings: TradingSettings, nowMs: Long): Boolean {
        if (!settings.localAiShadowEnabled) return false
        // When the remote brain is not primary, the shadow runs on every call and the timestamp is
        // left alone.
        if (!settings.remoteAiPrimary) return true
        // The interval is clamped to between 1 and 180 minutes. For example, 0 becomes 60,000 ms
        // and 300 becomes 10,800,000 ms.
        val intervalMs = settings.localShadowIntervalMinutes.coerceIn(1, 180).toLong() * 60_000L
        // The timestamp moves only when a run is allowed, so refused calls do not push the window
        // back. With a 5-minute interval and a last run at 1,000,000, a call at 1,200,000 (a gap
        // of 200,000, less than 300,000) is refused.
        if (nowMs - lastLocalShadowAtMs < intervalMs) return false
        lastLocalShadowAtMs = nowMs
        return true
    }

    /**
     * This zero-score placeholder stands in for the local result when a shadow run is throttled.
     */
    private fun skippedLocalBundle(): AiDecisionBundle =
        AiDecisionBundle(
            prediction = AiPrediction(score = 0.0, positive = false, label = "LOCAL_SHADOW_THROTTLED"),
            source = AiDecisionSource.LOCAL,
            linkStatus = AiBrainLinkStatus.DISABLED,
        )

    override suspend fun decide(market: String, features: List<Double>, nowMs: Long): AiDecisionBundle {
        val settings = settingsProvider()
        if (!settings.remoteAiEnabled) {
            lastLinkStatus = AiBrainLinkStatus.DISABLED
            return local.decide(market, features, nowMs)
        }
        val runLocalShadow = shouldRunLocalShadow(settings, nowMs)
        // The local provider runs when a shadow run is allowed or when the remote brain is not
        // primary. Otherwise the throttled placeholder is used.
        val localBundle = if (runLocalShadow || !settings.remoteAiPrimary) local.decide(market, features, nowMs) else skippedLocalBundle()
        // Every remote-enabled call records this fixed reason as lastError.
        val error = "DECISION_HTTP_DISABLED_USE_DASHBOARD"
        lastError = error
        // In primary mode the result is a HETZNER-sourced placeholder. The local prediction is
        // attached as localShadow only if a shadow run actually happened.
        if (settings.remoteAiPrimary) {
            lastLinkStatus = AiBrainLinkStatus.DEGRADED
            return AiDecisionBundle(
                prediction = AiPrediction(score = 0.0, positive = false, label = "USE_SERVER_DASHBOARD"),
                source = AiDecisionSource.HETZNER,
                localShadow = if (runLocalShadow) localBundle.prediction else null,
                linkStatus = AiBrainLinkStatus.DEGRADED,
                rejectReason = error,
            )
        }
        // In non-primary mode the local bundle is relabelled. The link status keeps the last known
        // value, but DISABLED is turned into ONLINE.
        return localBundle.copy(
            source = if (settings.localAiShadowEnabled) AiDecisionSource.SHADOW_COMPARE else AiDecisionSource.LOCAL,
            linkStatus = lastLinkStatus.takeIf { it != AiBrainLinkStatus.DISABLED } ?: AiBrainLinkStatus.ONLINE,
            rejectReason = error,
        )
    }

    fun refreshHealth(): AiBrainLinkStatus {
        val settings = settingsProvider()
        if (!settings.remoteAiEnabled) {
            lastLinkStatus = AiBrainLinkStatus.DISABLED
            return lastLinkStatus
        }
        // Success clears lastError. Any Throwable stores its message and sets the status to
        // OFFLINE.
        return try {
            val health = client.health()
            lastHealth = health.value
            lastNetworkLatencyMs = health.networkLatencyMs
            lastError = null
            lastLinkStatus = RemoteDecisionPolicy.linkStatus(health = health.value, error = false)
            lastLinkStatus
        } catch (t: Throwable) {
            lastError = t.message
            lastLinkStatus = AiBrainLinkStatus.OFFLINE
            lastLinkStatus
        }
    }

    /**
     * This changes none of the cached fields. A null status gives "DEGRADED" and any Throwable
     * gives "OFFLINE".
     */
    fun refreshUpbitHealthStatus(): String {
        return try {
            val health = client.upbitHealth()
            health.value.status ?: "DEGRADED"
        } catch (_: Throwable) {
            "OFFLINE"
        }
    }

    /**
     * The request goes straight to the client without touching the cached status.
     */
    fun postDeviceVerify(payload: DeviceVerifyRequest): HetznerAiBrainClient.Timed<DeviceVerifyResponse> {
        return client.postDeviceVerify(payload)
    }
}
