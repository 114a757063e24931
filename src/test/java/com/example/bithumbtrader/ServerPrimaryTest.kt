/*
 * Checks the repository's server-primary mode against a local AI server that keeps a token, prices
 * and one paper account per exchange. setUp clears the database, starts the server, prices one
 * market on each exchange, switches the settings to remote-primary at the server's URL and saves
 * the matching token. Tests then compare the repository state with the server's own account
 * objects. They cover mirroring the account and its auto flag, the fallback when the server stops,
 * auth failures, per-exchange request paths, and the learning, decision and market rows that a
 * non-local pass fills in.
 */
package com.example.bithumbtrader

import androidx.test.core.app.ApplicationProvider
import com.example.bithumbtrader.stubs.AiServerStandIn
import com.example.bithumbtrader.stubs.DeviceKeyStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerPrimaryTest {
    private val app get() = ApplicationProvider.getApplicationContext<TraderApp>()
    /**
     * A getter, so each use goes through the current application's repository.
     */
    private val repo get() = app.repository
    /**
     * The server accepts only this token; some tests save other tokens to produce auth failures.
     */
    private val ai = AiServerStandIn(token = "good-token")

    @Before
    fun setUp() {
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
        DeviceKeyStore.install()
        ai.start()
        // Each exchange's account gets a different priced market, so a switch shows different
        // positions.
        ai.setPrice("BITHUMB", "KRW-BTC", 50_000_000.0)
        ai.setPrice("UPBIT", "KRW-XRP", 800.0)
        repo.updateSettings(repo.settings.copy(remoteAiEnabled = true, remoteAiPrimary = true, remoteAiBaseUrl = ai.baseUrl))
        // Saved after the settings, so the first server call in each test authenticates.
        SecureCredentialStore(app).saveTradingAiToken("good-token")
    }

    @After
    fun tearDown() = ai.shutdown()

    @Test
    fun primaryMirrorsTheServersPaperAccountAndDrivesItsAutoFlag() = runBlocking {
        // Sets the flag on the server's account, which is read back on the next lines.
        repo.setServerPaperAuto(true)
        val account = ai.account("BITHUMB")
        assertTrue(account.paperAuto)
        // The restore pulls the account's cash and positions into state.
        repo.restoreServerPaperOnAppStart("TOKEN_SAVED")
        val s = repo.state.value
        assertEquals(account.cash, s.serverPaperCash, 1e-6)
        // In primary mode the displayed KRW balance is the server's paper cash.
        assertEquals(account.cash, s.krwBalance, 1e-6)
        assertEquals(listOf("KRW-BTC"), s.serverPaperPositions.map { it.market })
        assertEquals(account.positions.getValue("KRW-BTC").quantity, s.serverPaperPositions.single().quantity!!, 1e-12)
        // The restore also posted a device verification, and the most recent one was decided
        // MATCH.
        assertEquals("MATCH", ai.deviceVerifies.last()["decision"])

        repo.setServerPaperAuto(false)
        assertEquals(false, account.paperAuto)
        assertEquals(false, repo.state.value.serverPaperAuto)

        ai.setPrice("BITHUMB", "KRW-BTC", 51_000_000.0) // +2%: the server's rule sells
        repo.refreshServerPaperTrades("UI_TAB")
        // State lists trades newest first, the reverse of the server's order, so the SELL comes
        // before the earlier BUY.
        assertEquals(account.trades.map { it.id }.reversed(), repo.state.value.serverPaperTrades.map { it.id })
        assertEquals(listOf("SELL", "BUY"), repo.state.value.serverPaperTrades.map { it.side })
        assertEquals("OK", repo.state.value.serverPaperTradesSyncStatus)
    }

    @Test
    fun serverPassMirrorsTheDashboardAndFallsBackToPositionSafetyWhenTheServerIsDown() = runBlocking {
        var protections = 0
        // The callback counts local position-protection runs, and with the server up it is not
        // called.
        repo.scanOnceServerPrimary { protections++ }
        assertEquals("SERVER_PRIMARY_VIEWER", repo.state.value.androidAnalysisMode)
        assertEquals(listOf("KRW-BTC"), repo.state.value.topSignals.map { it.market })
        assertEquals("ONLINE", repo.state.value.aiBrainStatus)
        assertEquals(0, protections)

        ai.shutdown()
        // Counted before the offline pass to prove that pass places no paper trade.
        val tradesBefore = app.database.dao().tradesByMode("PAPER").size
        // With the server down, the pass runs protection once and blocks new buys.
        repo.scanOnceServerPrimary { protections++ }
        val s = repo.state.value
        assertEquals("POSITION_SAFETY_ONLY", s.androidAnalysisMode)
        // The label itself is the assert's failure message.
        assertTrue(s.serverStatusLabel, s.serverStatusLabel.startsWith("NEW_BUY_BLOCKED:"))
        assertEquals("OFFLINE", s.aiBrainStatus)
        assertEquals(1, protections)
        assertEquals(tradesBefore, app.database.dao().tradesByMode("PAPER").size)
    }

    @Test
    fun authFailuresShowInTheState() = runBlocking {
        SecureCredentialStore(app).saveTradingAiToken("wrong-token")
        // A rejected token makes the restore throw, and runCatching lets the test go on.
        assertTrue(runCatching { repo.restoreServerPaperOnAppStart("TOKEN_SAVED") }.isFailure)
        // The server's 403 shows up in the status label.
        assertEquals("HTTP_403", repo.state.value.serverStatusLabel)

        repo.scanOnceServerPrimary {}
        // A later pass keeps the same status, prefixed with NEW_BUY_BLOCKED.
        assertEquals("NEW_BUY_BLOCKED:HTTP_403", repo.state.value.serverStatusLabel)

        // An empty token yields AUTH_TOKEN_MISSING, and the server's auto flag is left false.
        SecureCredentialStore(app).saveTradingAiToken("")
        repo.setServerPaperAuto(true) // catches its own failure
        assertEquals("AUTH_TOKEN_MISSING", repo.state.value.serverStatusLabel)
        assertEquals(false, ai.account("BITHUMB").paperAuto)
    }

    @Test
    fun switchingExchangeUsesItsPathsAndKeepsAccountsApart() = runBlocking {
        // Both accounts have auto on before either restore.
        ai.account("BITHUMB").paperAuto = true
        ai.account("UPBIT").paperAuto = true
        repo.restoreServerPaperOnAppStart("START_AUTO_PRIMARY")
        assertEquals(listOf("KRW-BTC"), repo.state.value.serverPaperPositions.map { it.market })

        repo.selectExchange(ExchangeId.UPBIT)
        assertEquals("UPBIT", repo.state.value.selectedExchange)
        // Switching clears the mirrored positions until the next restore fills them again.
        assertTrue(repo.state.value.serverPaperPositions.isEmpty())
        // Cleared so that only requests made after the switch are compared.
        ai.paths.clear()
        repo.restoreServerPaperOnAppStart("EXCHANGE_SWITCH_UPBIT")
        repo.refreshServerPaperTrades("EXCHANGE_SWITCH")
        // Both calls use the selected exchange's path segment; device-verify calls are left out of
        // the comparison.
        assertEquals(
            listOf("/api/trading/v1/upbit/paper/state", "/api/trading/v1/upbit/paper/trades"),
            ai.paths.filterNot { it.endsWith("device-verify") },
        )
        assertEquals(listOf("KRW-XRP"), repo.state.value.serverPaperPositions.map { it.market })
        assertEquals(setOf("KRW-XRP"), repo.state.value.serverPaperTrades.map { it.market }.toSet())
        assertEquals(ai.account("UPBIT").cash, repo.state.value.serverPaperCash, 1e-6)

        // Switching back reads the first account again, unaffected by the other account's trades.
        repo.selectExchange(ExchangeId.BITHUMB)
        repo.restoreServerPaperOnAppStart("EXCHANGE_SWITCH_BITHUMB")
        repo.refreshServerPaperTrades("EXCHANGE_SWITCH")
        assertEquals(listOf("KRW-BTC"), repo.state.value.serverPaperPositions.map { it.market })
        assertEquals(setOf("KRW-BTC"), repo.state.value.serverPaperTrades.map { it.market }.toSet())
    }

    @Test
    fun serverPassesFillTheLearningDecisionAndUpbitRowsFromTheServer() = runBlocking {
        val bithumb = ai.account("BITHUMB")
        bithumb.paperAuto = true
        repo.scanOnce(localFullScan = false) // the server buys KRW-BTC
        ai.setPrice("BITHUMB", "KRW-BTC", 51_000_000.0) // +2%: it sells and buys again, then retrains on its 3 trades
        repo.scanOnce(localFullScan = false)
        var s = repo.state.value
        // Retraining raises the account's model version to 2.
        assertEquals(2, bithumb.modelVersion)
        assertEquals(listOf(bithumb.model, bithumb.model, "LEARNED", "2/LEARNED_MODEL", "false"),
            listOf(s.hetznerActiveModel, s.aiBrainModelVersion, s.hetznerLearningStatus, s.hetznerLayer2Status, s.hetznerIsLearning))
        // Counts reported after retraining: 3 samples in total and none since the last learning.
        assertEquals(listOf(3, 1, 1, 0), listOf(s.hetznerSamplesTotal, s.hetznerRealSampleCount, s.hetznerRealCycleCount, s.hetznerSamplesSinceLearning))
        assertEquals(bithumb.lastLearningAt, s.hetznerLastLearningAt)
        assertEquals("PROMOTED" to "stand-in-2 · 3 samples", s.hetznerRecentLearningStatus to s.hetznerRecentLearningBadge)
        // The decision id is built from the exchange, the market and the server's tick count.
        assertEquals("BITHUMB-KRW-BTC-${bithumb.tickCount}", s.lastRemoteDecisionId)
        assertEquals("KRW-BTC Decision WAIT Strategy 50 AI 50", s.lastRemoteDecisionSummary)
        assertEquals(1 to 0, s.upbitMarketCount to s.upbitMicroReady) // from the Upbit WebSocket block of the health

        ai.setPrice("UPBIT", "KRW-ETH", 4_000_000.0)
        repo.selectExchange(ExchangeId.UPBIT)
        repo.scanOnce(localFullScan = false)
        // A second priced market appears after the switch, but with one tick each neither micro
        // buffer is ready.
        assertEquals(2 to 0, repo.state.value.upbitMarketCount to repo.state.value.upbitMicroReady)
        repo.scanOnce(localFullScan = false) // each market priced in two ticks: its micro buffer is ready
        s = repo.state.value
        assertEquals(2 to 2, s.upbitMarketCount to s.upbitMicroReady)
        // The second exchange's account has not learned yet, so model 1 is still collecting
        // samples.
        assertEquals("stand-in-1" to "COLLECTING_SAMPLES", s.hetznerActiveModel to s.hetznerLearningStatus)
    }

    @Test
    fun withTheServerDownTheFallbackRowsSaySo() = runBlocking {
        // With the server up, the AI brain is online, the local fallback is on standby and the
        // device does no full market analysis.
        repo.scanOnce(localFullScan = false)
        var s = repo.state.value
        assertEquals(listOf("ONLINE", "STANDBY", "NO"), listOf(s.aiBrainStatus, s.aiBrainLocalFallback, s.androidFullMarketAnalysis))

        ai.shutdown()
        // After shutdown the fallback turns ACTIVE, the device still does no full analysis, and
        // only position safety runs.
        repo.scanOnce(localFullScan = false)
        s = repo.state.value
        assertEquals(listOf("OFFLINE", "ACTIVE", "NO", "POSITION_SAFETY_ONLY"),
            listOf(s.aiBrainStatus, s.aiBrainLocalFallback, s.androidFullMarketAnalysis, s.androidAnalysisMode))
    }
}
