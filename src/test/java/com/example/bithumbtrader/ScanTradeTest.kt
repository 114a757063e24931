/*
 * Runs full scan passes against a local exchange and checks paper buys and sells, cash
 * bookkeeping, the kill switch, a stop loss with a loss streak, and signed live orders. setUp
 * clears the database and points Endpoints at the exchange. Each test opens the repository's gates
 * itself, except the stop-loss test, which seeds a held position directly. Results are read from
 * trade and order rows in the DAO and from the repository state flow. tearDown stops the market
 * stream before it closes the exchange.
 */
package com.example.bithumbtrader

import androidx.test.core.app.ApplicationProvider
import com.example.bithumbtrader.stubs.DeviceKeyStore
import com.example.bithumbtrader.stubs.ExchangeStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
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
class ScanTradeTest {
    private val app get() = ApplicationProvider.getApplicationContext<TraderApp>()
    // One market that climbs steadily, so its strategy score clears the net-edge gate on every pass.
    private val exchange = ExchangeStandIn(listOf(ExchangeStandIn.Market("KRW-SOL", "솔라나", 250_000.0, drift = 0.002, tradeValue24h = 30_000_000_000.0)))

    @Before
    fun startExchange() {
        // The database outlives each test's application: every test starts from empty tables.
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
        Endpoints.override = exchange.start()
    }

    @After
    fun closeExchange() { app.repository.stopMarketStream(); exchange.close(); Endpoints.override = null }

    @Test
    fun aPassBuysAPaperPositionAndALaterPassSellsItAtTakeProfit() = runBlocking {
        val repo = app.repository
        repo.openGates()
        repo.scanOnce()
        val buy = repo.dao.tradesByMode("PAPER").single()
        assertEquals("KRW-SOL" to "BUY", buy.market to buy.side)
        // The recorded fee is 0.25% of the order amount.
        assertEquals(buy.amount * 0.0025, buy.fee, 1e-6)
        assertEquals(1, repo.state.value.holdingCount)
        // Cash falls from the 100,000 seed by the whole amount.
        assertEquals(100_000.0 - buy.amount, repo.state.value.krwBalance, 1e-6)

        exchange.setPrice("KRW-SOL", exchange.price("KRW-SOL") * 1.10)
        delay(2_100) // past the REST ticker cache and the next WebSocket push
        repo.scanOnce()

        val trades = repo.dao.tradesByMode("PAPER")
        val sell = trades.single { it.side == "SELL" }
        assertEquals("TAKE PROFIT", sell.reason)
        assertTrue(sell.fee > 0.0 && sell.realizedPnl > 0.0)
        // Realized PnL is the sell amount minus the buy amount, with no separate fee term.
        assertEquals(sell.amount - buy.amount, sell.realizedPnl, 1e-6)
        val s = repo.state.value
        // Cash must equal PaperCashLedger's replay of every paper trade from the 100,000 seed.
        assertEquals(PaperCashLedger.balance(100_000.0, trades), s.krwBalance, 1e-6)
        assertEquals(0, s.holdingCount)
        // With nothing held, total value is cash alone.
        assertEquals(s.krwBalance, s.totalValue, 1e-6)
        assertEquals(sell.realizedPnl, s.realizedPnl, 1e-6)
        assertEquals(sell.realizedPnl, s.cumulativePnl, 1e-6)
        assertEquals(sell.realizedPnl, s.todayPnl, 1e-6)
        assertEquals("LOCAL_FULL_SCAN", s.androidAnalysisMode)
        // One success is counted per pass, so two passes give 2.
        assertEquals(2L, s.scanHeartbeat.scanSuccessCount)
        // The winning paper round trip leaves exactly one resolved PAPER sample, labelled 1.0.
        assertEquals(1.0, repo.dao.resolvedAiSamples().single { it.source == "PAPER" }.outcomeLabel!!, 0.0)

        // A second sell of the same, now closed, position is refused: no second trade, no second credit.
        val stale = PositionModel("KRW-SOL", buy.quantity, buy.avgPrice, buy.avgPrice, buy.time)
        assertEquals("FAILED", repo.executionEngine().sell(stale, exchange.price("KRW-SOL"), "TAKE PROFIT").state)
        // The trade list is unchanged, row for row.
        assertEquals(trades, repo.dao.tradesByMode("PAPER"))
    }

    @Test
    fun withTheServerOnButNotPrimaryTheLocalModelStillScoresTheBuy() = runBlocking {
        val repo = app.repository
        repo.openGates()
        // The bundled model scores 50; the local shadow setting is off.
        repo.updateSettings(repo.settings.copy(remoteAiEnabled = true, remoteAiPrimary = false, localAiShadowEnabled = false, aiMinScore = 50.0))
        repo.scanOnce()
        // The buy still happens with the remote server enabled but not primary, and the list shows
        // no other trade.
        assertEquals(listOf("BUY"), repo.dao.tradesByMode("PAPER").map { it.side })
    }

    @Test
    fun theKillSwitchRefusesTheBuyTheGatesLetThrough() = runBlocking {
        val repo = app.repository
        repo.openGates()
        // Engaged after the gates are opened, so the kill switch alone refuses the buy.
        repo.engageKillSwitch("test")
        repo.scanOnce()
        assertTrue(repo.dao.tradesByMode("PAPER").isEmpty())
        val s = repo.state.value
        assertEquals("킬 스위치 발동 중", s.topSignals.single().failureReason)
        // The refusal is counted once, under the RISK gate.
        assertEquals(mapOf("RISK" to 1), s.gateFunnel.rejectCounts)
        assertEquals(0, s.gateFunnel.actualBuys)
    }

    @Test
    fun aPositionBelowItsStopLossIsSoldAndTheLossStreakLocks() = runBlocking {
        val repo = app.repository
        // A limit of 1 makes the first losing sell lock the streak.
        repo.updateSettings(repo.settings.copy(remoteAiEnabled = false, maxConsecutiveLosses = 1))
        val now = System.currentTimeMillis()
        // The entry is set 5% above the market, so the position is already at a loss.
        val entry = exchange.price("KRW-SOL") * 1.05
        repo.dao.upsertPosition(PositionEntity("KRW-SOL", 0.1, entry, entry, now, now))
        // amount = quantity × entry / 0.9975, so the amount minus its 0.25% fee equals quantity ×
        // entry; for example, 0.1 × 262,500 = 26,250 net.
        repo.dao.upsertTrade(TradeEntity(time = now, market = "KRW-SOL", side = "BUY", amount = 0.1 * entry / 0.9975,
            quantity = 0.1, avgPrice = entry, fee = 0.1 * entry / 0.9975 * 0.0025, realizedPnl = 0.0, pnlRate = 0.0, reason = "test"))
        repo.scanOnce()
        val sell = repo.dao.tradesByMode("PAPER").single { it.side == "SELL" }
        assertEquals("STOP LOSS", sell.reason)
        assertTrue(sell.realizedPnl < 0.0)
        assertEquals(1 to true, repo.state.value.consecutiveLossCount to repo.state.value.consecutiveLossLocked)
    }

    @Test
    fun liveOrdersReachTheExchangeSignedWithTheSavedKeys() = runBlocking {
        DeviceKeyStore.install()
        // The exchange accepts only requests signed with this pair, which is also the pair saved
        // below.
        exchange.setKeys("access-key", "secret-key")
        val repo = app.repository
        repo.updateSettings(repo.settings.copy(mode = TradeMode.LIVE))
        SecureCredentialStore(app).save("access-key", "secret-key")
        repo.openGates()
        repo.scanOnce()
        // A live buy leaves a WAITING order row that carries the exchange's id.
        val placed = repo.dao.openOrders().single()
        assertEquals("WAITING" to "LIVE", placed.state to placed.mode)
        assertNotNull(placed.exchangeOrderId)
        assertTrue(exchange.balance("SOL") > 0.0)
        // State cash follows the exchange's KRW balance to within 1 KRW.
        assertEquals(exchange.balance("KRW"), repo.state.value.krwBalance, 1.0)
        // The whole holding sells, its quantity cut to the places the exchange takes.
        val sold = repo.executionEngine().sell(PositionModel("KRW-SOL", exchange.balance("SOL"), 0.0, 0.0, 0L), exchange.price("KRW-SOL"), "test")
        assertEquals("WAITING", sold.state)
        assertEquals(0.0, exchange.balance("SOL"), 1e-8)

        // A token signed with another secret is refused at the order-chance call, before any order.
        SecureCredentialStore(app).save("access-key", "another-secret")
        // runCatching is used because the buy throws instead of returning a FAILED result.
        val refused = runCatching { repo.executionEngine().buy("KRW-SOL", 50_000.0, exchange.price("KRW-SOL"), "test") }
        assertEquals("주문 가능 정보 조회 실패", refused.exceptionOrNull()?.message)
    }
}
