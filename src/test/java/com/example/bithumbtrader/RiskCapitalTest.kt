/*
 * Drives the trading repository through scan passes against a local exchange that serves one
 * steadily climbing market, then checks the profit-protection, cost, capital and risk rows those
 * passes fill in. Each test starts from empty tables, points Endpoints at the exchange and opens
 * the repository's gates before its first pass. Results are read from both the repository's state
 * flow and its DAO, so a pass has to write both for the asserts to agree.
 */
package com.example.bithumbtrader

import androidx.test.core.app.ApplicationProvider
import com.example.bithumbtrader.stubs.ExchangeStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RiskCapitalTest {
    /**
     * A getter, so each use resolves the application Robolectric provides for the current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<TraderApp>()
    /**
     * One market starting at 250,000 with a positive drift, so its price rises between passes.
     */
    private val exchange = ExchangeStandIn(listOf(ExchangeStandIn.Market("KRW-SOL", "솔라나", 250_000.0, drift = 0.002, tradeValue24h = 30_000_000_000.0)))

    @Before
    fun startExchange() {
        // Cleared on an IO dispatcher because Room refuses clearAllTables on the main thread.
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
        // Every request made during the test goes to the address the exchange returns from start.
        Endpoints.override = exchange.start()
        app.repository.openGates()
    }

    @After
    fun closeExchange() { app.repository.stopMarketStream(); exchange.close(); Endpoints.override = null }

    @Test
    fun aBuyAndATakeProfitSellFillTheRiskAndCapitalRows() = runBlocking {
        val repo = app.repository
        // The first pass opens a PAPER position in KRW-SOL.
        repo.scanOnce()
        // A 10% rise, so the next pass sells at take profit.
        exchange.setPrice("KRW-SOL", exchange.price("KRW-SOL") * 1.10)
        // Waits long enough that the second pass prices the position at the raised price rather
        // than a cached one.
        delay(2_100)
        repo.scanOnce()
        // single fails unless exactly one BUY and exactly one SELL were recorded.
        val buy = repo.dao.tradesByMode("PAPER").single { it.side == "BUY" }
        val sell = repo.dao.tradesByMode("PAPER").single { it.side == "SELL" }
        val s = repo.state.value
        // Day start equity stays at the 100,000 seed, and a profitable round trip leaves the state
        // PROFIT_RUNNING.
        assertEquals(ProfitProtectionState.PROFIT_RUNNING to 100_000.0, s.profitProtection.state to s.profitProtection.dayStartEquity)
        // The peak is the pass's valuation before the sell paid its fee and slippage.
        assertTrue(s.profitProtection.dayPeakEquity > s.totalValue)
        // The ledger sums both legs' fees, but it counts the closed round trip as one trade whose
        // net PnL equals the sell's realized PnL.
        assertEquals(buy.fee + sell.fee, s.tradingCostLedger.totalFeesKrw, 1e-6)
        assertEquals(1 to sell.realizedPnl, s.tradingCostLedger.tradeCount to s.tradingCostLedger.netPnlKrw)
        // One velocity sample per pass, so two passes give 2.
        assertEquals(2, s.profitVelocity!!.sampleCount)
        assertEquals(s.totalValue, s.capitalGrowth!!.totalEquity, 1e-6)
        assertTrue(s.capitalStrategyAllocations.isNotEmpty())
        assertNotNull(s.sessionQuality)
        // Exact equality: the persisted snapshot must carry the same tail-risk score as the state.
        assertEquals(s.tailRisk!!.score, repo.dao.latestPortfolioRiskSnapshot()!!.tailRiskScore, 0.0)
        assertEquals(s.capitalGrowth!!.peakEquity, repo.dao.latestCapitalGrowthSnapshot()!!.peakEquity, 0.0)
        assertTrue(repo.dao.aiSampleCountBySource("HISTORICAL") > 0)
        assertEquals(ConnectionStatus.CONNECTED, s.websocketStatus)
        repo.stopMarketStream()
        assertEquals(ConnectionStatus.DISCONNECTED, repo.state.value.websocketStatus)
    }

    @Test
    fun aLockedProfitProtectionRefusesTheBuyAndAPaperResetStartsThePeaksAfresh() = runBlocking {
        val repo = app.repository
        // Earlier today the account stood at 113,000 and the capital peak at 150,000; it is back at 100,000.
        repo._state.update { it.copy(profitProtection = ProfitProtectionSnapshot(dayStartEquity = 100_000.0, dayPeakEquity = 113_000.0)) }
        // A capital row with a 150,000 peak, so equity at 100,000 sits one third below it.
        repo.dao.upsertCapitalGrowthSnapshot(CapitalGrowthSnapshotEntity(1L, 150_000.0, 150_000.0, 0.0, 150_000.0, "NORMAL", 75.0, 0.0, 1.0, 0.5, 0.0, "LOW", true, ""))
        repo.scanOnce()
        assertTrue(repo.dao.tradesByMode("PAPER").isEmpty())
        with(repo.state.value) {
            assertEquals(ProfitProtectionState.PROFIT_LOCKED, profitProtection.state)
            assertEquals("수익 보호 잠금: 고점 수익 반납", topSignals.single().failureReason)
            // The 150,000 peak survives the pass and puts capital in DEFENSE.
            assertEquals(CapitalGrowthState.DEFENSE to 150_000.0, capitalGrowth!!.capitalState to capitalGrowth!!.peakEquity)
        }

        // Resetting to the same seed must also reset both peaks to 100,000, which is what lets the
        // next pass buy.
        repo.resetPaperAccount(100_000.0)
        delay(2_100)
        repo.scanOnce()
        assertEquals("BUY", repo.dao.tradesByMode("PAPER").single().side)
        with(repo.state.value) {
            assertEquals(100_000.0, profitProtection.dayPeakEquity, 1e-6)
            assertEquals(100_000.0, capitalGrowth!!.peakEquity, 1e-6)
        }
    }

    @Test
    fun theDynamicAllocationSwitchScalesTheBuyByTheCandidatesAllocation() = runBlocking {
        val repo = app.repository
        // The baseline buy is taken with scaling off, so it uses the full order size.
        repo.updateSettings(repo.settings.copy(dynamicAllocationEnabled = false))
        repo.scanOnce()
        val full = repo.dao.tradesByMode("PAPER").single().amount

        // Reset so the second buy starts from the same cash and holds no position.
        repo.resetPaperAccount(100_000.0)
        repo.updateSettings(repo.settings.copy(dynamicAllocationEnabled = true))
        delay(2_100)
        repo.scanOnce()
        val scaled = repo.dao.tradesByMode("PAPER").single().amount
        val signal = repo.state.value.topSignals.single()
        // The factor is recomputed from the signal's own score and AI score and the threshold,
        // which are the inputs the scaled buy used.
        val factor = PortfolioAllocationEngine.allocationFactor(signal.score, repo.settings.scoreThreshold, signal.aiScore)
        assertTrue(factor < 1.0)
        // For example, a full amount of 10,000 with a factor of 0.8 must give exactly 8,000.
        assertEquals(full * factor, scaled, 1e-6)
    }
}
