package com.example.bithumbtrader

import androidx.test.core.app.ApplicationProvider
import com.example.bithumbtrader.stubs.AiServerStandIn
import com.example.bithumbtrader.stubs.DeviceKeyStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerLearningRowsTest {
    private val app get() = ApplicationProvider.getApplicationContext<TraderApp>()
    private val repo get() = app.repository
    private val ai = AiServerStandIn(token = "good-token")

    @Before
    fun setUp() {
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
        DeviceKeyStore.install()
        ai.start()
        ai.setPrice("BITHUMB", "KRW-BTC", 50_000_000.0)
        ai.setPrice("UPBIT", "KRW-XRP", 800.0)
        repo.updateSettings(repo.settings.copy(remoteAiEnabled = true, remoteAiPrimary = true, remoteAiBaseUrl = ai.baseUrl))
        SecureCredentialStore(app).saveTradingAiToken("good-token")
    }

    @After
    fun tearDown() = ai.shutdown()

    @Test
    fun serverPassesFillTheLearningDecisionAndUpbitRowsFromTheServer() = runBlocking {
        val bithumb = ai.account("BITHUMB")
        bithumb.paperAuto = true
        repo.scanOnce(localFullScan = false) // the server buys KRW-BTC
        ai.setPrice("BITHUMB", "KRW-BTC", 51_000_000.0) // +2%: it sells and buys again, then retrains on its 3 trades
        repo.scanOnce(localFullScan = false)
        var s = repo.state.value
        assertEquals(2, bithumb.modelVersion)
        assertEquals(listOf(bithumb.model, bithumb.model, "LEARNED", "2/LEARNED_MODEL", "false"),
            listOf(s.hetznerActiveModel, s.aiBrainModelVersion, s.hetznerLearningStatus, s.hetznerLayer2Status, s.hetznerIsLearning))
        assertEquals(listOf(3, 1, 1, 0), listOf(s.hetznerSamplesTotal, s.hetznerRealSampleCount, s.hetznerRealCycleCount, s.hetznerSamplesSinceLearning))
        assertEquals(bithumb.lastLearningAt, s.hetznerLastLearningAt)
        assertEquals("PROMOTED" to "stand-in-2 · 3 samples", s.hetznerRecentLearningStatus to s.hetznerRecentLearningBadge)
        assertEquals("BITHUMB-KRW-BTC-${bithumb.tickCount}", s.lastRemoteDecisionId)
        assertEquals("KRW-BTC Decision WAIT Strategy 50 AI 50", s.lastRemoteDecisionSummary)
        assertEquals(1 to 0, s.upbitMarketCount to s.upbitMicroReady) // from the Upbit WebSocket block of the health

        ai.setPrice("UPBIT", "KRW-ETH", 4_000_000.0)
        repo.selectExchange(ExchangeId.UPBIT)
        repo.scanOnce(localFullScan = false)
        assertEquals(2 to 0, repo.state.value.upbitMarketCount to repo.state.value.upbitMicroReady)
        repo.scanOnce(localFullScan = false) // each market priced in two ticks: its micro buffer is ready
        s = repo.state.value
        assertEquals(2 to 2, s.upbitMarketCount to s.upbitMicroReady)
        assertEquals("stand-in-1" to "COLLECTING_SAMPLES", s.hetznerActiveModel to s.hetznerLearningStatus)
    }

    @Test
    fun withTheServerDownTheFallbackRowsSaySo() = runBlocking {
        repo.scanOnce(localFullScan = false)
        var s = repo.state.value
        assertEquals(listOf("ONLINE", "STANDBY", "NO"), listOf(s.aiBrainStatus, s.aiBrainLocalFallback, s.androidFullMarketAnalysis))

        ai.shutdown()
        repo.scanOnce(localFullScan = false)
        s = repo.state.value
        assertEquals(listOf("OFFLINE", "ACTIVE", "NO", "POSITION_SAFETY_ONLY"),
            listOf(s.aiBrainStatus, s.aiBrainLocalFallback, s.androidFullMarketAnalysis, s.androidAnalysisMode))
    }
}
