/*
 * Compose UI tests run MainActivity under Robolectric and drive it through the repository behind
 * its MainViewModel. One test puts a position into the dao and values into the repository state,
 * then waits for the rendered text. One clicks Scan with Endpoints.override pointing at an
 * ExchangeStandIn and waits for lastAnalysisAt to advance. One toggles a switch and types into the
 * score field, then checks the setting both in memory and as read back by a fresh repository.
 * DeviceKeyStore.install runs in init because the compose rule launches the activity before any
 * test body runs.
 */
package com.example.bithumbtrader

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.example.bithumbtrader.stubs.DeviceKeyStore
import com.example.bithumbtrader.stubs.ExchangeStandIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardScreenTest {
    init { DeviceKeyStore.install() } // before the rule starts MainActivity and its SecureCredentialStore

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    // The Application the screen's MainViewModel holds (Android's view-model factory keeps the
    // first test's Application for the whole run, so it can differ from this test's one).
    private val app get() = ViewModelProvider(compose.activity)[MainViewModel::class.java].getApplication<TraderApp>()

    @Test
    fun showsTheStateInItsSections() {
        // The position goes into the dao rather than the state, so the KRW-BTC assertion below
        // expects the screen to read stored positions.
        runBlocking { app.database.dao().upsertPosition(PositionEntity("KRW-BTC", 0.5, 1_000_000.0, 1_000_000.0, 1L, 1L)) }
        // update copies the current state, so every field not named here keeps its present value.
        app.repository._state.update {
            it.copy(
                totalValue = 1_234_567.0,
                serverPaperPositions = listOf(RemotePaperPosition(market = "KRW-XRP", quantity = 10.0, avgPrice = 1_000.0, markPrice = 1_100.0, unrealizedPnl = 1_000.0, pnlRate = 10.0)),
                noTradeDiagnosis = NoTradeDiagnosisSnapshot(topBlockers = listOf("LIQUIDITY" to 42.4))
            )
        }
        // The screen collects the state on the main thread, so the new values arrive a moment later.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("totalValue 1,234,567원").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("KRW-BTC").assertExists() // local card (CurrentPositionContent)
        compose.onNodeWithText("손익 1,000원 (10.00%)").assertExists() // server card (PositionCardContent)
        // The 42.4 blocker share is expected to be rounded to "42%" inside a longer line, hence
        // the substring match.
        compose.onNodeWithText("LIQUIDITY 42%", substring = true).assertExists()
    }

    @Test
    fun scanButtonRunsAScan() {
        val exchange = ExchangeStandIn()
        // The app's network calls now go to exchange. The finally block clears the override, so a
        // failed wait does not leave later tests pointed at a closed exchange.
        Endpoints.override = exchange.start()
        try {
            val before = app.repository.state.value.lastAnalysisAt
            compose.onNodeWithText("Scan").performClick()
            // A completed local pass over the stand-in's markets stamps lastAnalysisAt.
            compose.waitUntil(30_000) { app.repository.state.value.lastAnalysisAt > before }
            // watchingCount must equal the number of DEFAULT_MARKETS, so every listed market was
            // taken into the pass.
            assertEquals(ExchangeStandIn.DEFAULT_MARKETS.size, app.repository.state.value.watchingCount)
        } finally {
            // The stream is stopped before the override is cleared and the exchange is closed, so
            // no socket keeps talking to a closed server.
            app.repository.stopMarketStream()
            Endpoints.override = null
            exchange.close()
        }
    }

    @Test
    fun settingsChangeFromTheScreenAndStay() {
        // The toggle is applied synchronously on click, so the assertion can follow immediately
        // with no wait.
        val liquidity = app.repository.settings.dynamicLiquidityEnabled
        compose.onNodeWithText("동적 유동성 필터").performScrollTo().performClick()
        assertEquals(!liquidity, app.repository.settings.dynamicLiquidityEnabled)
        val threshold = app.repository.settings.scoreThreshold
        val score = compose.onNodeWithText("Score 기준")
        val save = compose.onAllNodesWithText("저장")[1] // [0] is Paper 초기자금
        // Neither empty nor non-numeric text may change scoreThreshold when saved; the value read
        // before stays in place.
        for (typed in listOf("", "abc")) {
            score.performTextReplacement(typed)
            save.performScrollTo().performClick()
            assertEquals(threshold, app.repository.settings.scoreThreshold, 0.0)
        }
        // For example, a threshold of 70.0 types "71", and 71.0 is expected in storage.
        score.performTextReplacement("${threshold.toInt() + 1}")
        save.performClick()
        // Saving is persisted asynchronously, so this polls a fresh repository for up to 5 s until
        // it reads both the flipped liquidity flag and the new threshold.
        compose.waitUntil(5_000) {
            TradingRepository(app, app.database.dao()).settings
                .let { it.dynamicLiquidityEnabled == !liquidity && it.scoreThreshold == threshold.toInt() + 1.0 }
        }
    }
}
