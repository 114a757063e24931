/*
 * Tests that TradingRepository.scanOnce fills the research records: missed opportunities,
 * post-entry and post-exit trackers with their horizon snapshots, loss root causes, counterfactual
 * exits, reentry churn, and the summaries in the state. An ExchangeStandIn lists two climbing
 * markets, and all tables are cleared before and after each test. Tests move tracker times back to
 * stand for elapsed minutes. They then call laterPass, which waits for the prices to catch up
 * before scanning again.
 */
package com.example.bithumbtrader

import androidx.test.core.app.ApplicationProvider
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
class ResearchRowsTest {
    private val app get() = ApplicationProvider.getApplicationContext<TraderApp>()
    // Two climbing markets and room for one position: one is bought, the other is rejected.
    private val exchange = ExchangeStandIn(
        listOf(
            ExchangeStandIn.Market("KRW-SOL", "솔라나", 250_000.0, drift = 0.002, tradeValue24h = 30_000_000_000.0),
            ExchangeStandIn.Market("KRW-ETH", "이더리움", 5_000_000.0, drift = 0.002, tradeValue24h = 30_000_000_000.0)
        )
    )

    @Before
    fun startExchange() {
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
        Endpoints.override = exchange.start()
    }

    // Cleared after too: AppStartTest, which may run next in this JVM, expects no trades but its own.
    @After
    fun closeExchange() {
        app.repository.stopMarketStream(); exchange.close(); Endpoints.override = null
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
    }

    /** Runs a pass once the REST ticker cache and the next WebSocket push have caught up with the stand-in. */
    private suspend fun TradingRepository.laterPass() { delay(2_100); scanOnce() }

    @Test
    fun aBuyLaterPassesAndALosingSellFillTheResearchRows() = runBlocking {
        val repo = app.repository
        // openGates allows a single position and turns off the gates that need the AI server or a
        // full market.
        repo.openGates()
        repo.scanOnce()
        // With room for one position, the first pass makes exactly one paper BUY.
        val buy = repo.dao.tradesByMode("PAPER").single()
        val other = listOf("KRW-SOL", "KRW-ETH").single { it != buy.market }
        // The market not bought is recorded as a missed opportunity still PENDING.
        assertEquals(other to "PENDING", repo.dao.recentMissedOpportunities().single().let { it.market to it.status })
        // Six minutes after the buy, as far as its tracker knows.
        val tracker = repo.dao.postEntryTrackers().single()
        // Moving entryTime back six minutes makes the 1, 3 and 5 minute horizons due but not any
        // later one.
        repo.dao.upsertPostEntryTracker(tracker.copy(entryTime = tracker.entryTime - 6 * 60_000L))
        repo.laterPass()
        // Sorted, so the check does not depend on the dao's row order.
        assertEquals(listOf(1, 3, 5), repo.dao.postEntrySnapshotsForResearch().map { it.horizonMinutes }.sorted())
        assertEquals(buy.market, repo.state.value.opportunityDecisions.first().heldMarket)

        // A 10 % drop must trigger the stop loss on the next pass.
        exchange.setPrice(buy.market, exchange.price(buy.market) * 0.9)
        repo.laterPass()
        val sell = repo.dao.tradesByMode("PAPER").single { it.side == "SELL" }
        assertEquals("STOP LOSS", sell.reason)
        assertEquals(sell.id, repo.dao.allLossRootCauses().single().tradeId)
        // The sell gets one counterfactual snapshot for each CounterfactualExitType value.
        assertEquals(CounterfactualExitType.values().size, repo.dao.allCounterfactualExitSnapshots().count { it.tradeId == sell.id })
        assertEquals(sell.id, repo.dao.allPostExitTrackers().single().sellTradeId)
        val diagnostic = repo.dao.entryDiagnosticByTradeId(buy.id)!!
        assertNotNull(diagnostic.first5mReturn)
        assertEquals("STOP LOSS" to sell.pnlRate, diagnostic.exitReason to diagnostic.pnlRate)
        val s = repo.state.value
        assertEquals(1, s.lossRootCauseSummary!!.lossTrades)
        assertEquals(1, s.postEntryQuality!!.sampleCount)
        // After a losing trade, the fixed-capital result ends below 100,000.
        assertTrue(s.counterfactualCapital!!.fixedCapitalFinal < 100_000.0)
        assertTrue(s.entryTimingResearch!!.sampleCount > 0 && s.scalpingResearch!!.totalScalpingCandidates > 0)
        assertNotNull(repo.dao.scalpingShadow())
        assertNotNull(s.smartReentryResearch)
        assertTrue(s.missedOpportunityStats!!.total >= 1)
    }

    @Test
    fun aStopLossIsClassifiedByItsRuleAndReJudgedAtItsThirtyMinutePrice() = runBlocking {
        val repo = app.repository
        // Only the remote AI is switched off; the other gates stay at their saved values, since
        // this test sells a position that already exists.
        repo.updateSettings(repo.settings.copy(remoteAiEnabled = false))
        // Bought a day ago (before any candle the exchange keeps), 1 % up at best, now about 5 % down.
        val openedAt = System.currentTimeMillis() - 24 * 3_600_000L
        // The entry is 5 % above the current price, so the position is about 4.8 % down, with its
        // peak recorded at 1 % above the entry.
        val entry = exchange.price("KRW-SOL") * 1.05
        repo.dao.upsertPosition(PositionEntity("KRW-SOL", 0.1, entry, entry * 1.01, openedAt, openedAt))
        // amount is 0.1·entry/0.9975 and fee is 0.25 % of amount, so amount minus fee equals
        // 0.1·entry.
        repo.dao.upsertTrade(TradeEntity(time = openedAt, market = "KRW-SOL", side = "BUY", amount = 0.1 * entry / 0.9975,
            quantity = 0.1, avgPrice = entry, fee = 0.1 * entry / 0.9975 * 0.0025, realizedPnl = 0.0, pnlRate = 0.0, reason = "test"))
        // The pass must sell this position, producing one SELL trade and one loss record.
        repo.scanOnce()
        val sell = repo.dao.tradesByMode("PAPER").single { it.side == "SELL" }
        val record = repo.dao.allLossRootCauses().single()
        // MFE 1 % with MAE below -2 %: a false breakout; a stop without later prices is neutral.
        assertEquals(listOf("FALSE_BREAKOUT", "NEUTRAL_STOP"), listOf(record.rootCause, record.stopQuality))
        // The STOP_MINUS_2_5 counterfactual is stored at exactly −2.5.
        assertEquals(-2.5, repo.dao.allCounterfactualExitSnapshots().single { it.strategyType == "STOP_MINUS_2_5" }.simulatedPnlRate, 0.0)

        // 31 minutes after the sell, as far as its tracker knows, the price is 4 % above the exit.
        val tracker = repo.dao.allPostExitTrackers().single()
        // Moving sellTime back 31 minutes makes every post-exit horizon up to 30 minutes due in
        // the next pass.
        repo.dao.upsertPostExitTracker(tracker.copy(sellTime = tracker.sellTime - 31 * 60_000L))
        // The price is set 4 % above the exit, so the stop now looks early.
        exchange.setPrice("KRW-SOL", sell.avgPrice * 1.04)
        repo.laterPass()
        // Six horizons are expected in ascending order, ending at 30 minutes.
        assertEquals(listOf(1, 3, 5, 10, 15, 30), repo.dao.postExitSnapshotsForTrade(sell.id).map { it.horizonMinutes })
        // With the rise after the exit, the same loss record is reclassified as EARLY_STOP.
        assertEquals("EARLY_STOP", repo.dao.allLossRootCauses().single().rootCause)
        assertEquals(1, repo.state.value.lossRootCauseSummary!!.causeCounts["EARLY_STOP"])
    }

    @Test
    fun onlyABuyOfTheSoldMarketWithinTheChurnWindowCountsAsAReentry() = runBlocking {
        val repo = app.repository
        repo.updateSettings(repo.settings.copy(remoteAiEnabled = false))
        val now = System.currentTimeMillis()
        fun trade(minutesAgo: Int, market: String, side: String) = TradeEntity(time = now - minutesAgo * 60_000L, market = market,
            side = side, amount = 10_000.0, quantity = 1.0, avgPrice = 10_000.0, fee = 25.0, realizedPnl = 0.0, pnlRate = 0.0, reason = "test")
        // SOL bought back after 3 h, SOL bought a minute after an ETH sell, ETH bought back 49 min later: only the last counts.
        listOf(trade(300, "KRW-SOL", "SELL"), trade(120, "KRW-SOL", "BUY"), trade(119, "KRW-ETH", "SELL"), trade(118, "KRW-SOL", "BUY"),
            trade(70, "KRW-ETH", "BUY")).forEach { repo.dao.upsertTrade(it) }
        // The pass recomputes smartReentryResearch from the stored trades.
        repo.scanOnce()
        assertEquals(1, repo.state.value.smartReentryResearch!!.churn.roundTrips)
    }

    @Test
    fun aRejectedCandidateThatLaterRoseCountsAsMissedAndOneThatFellAsAGoodRejection() = runBlocking {
        val repo = app.repository
        repo.updateSettings(repo.settings.copy(remoteAiEnabled = false))
        // Capture time is set 61 minutes back, just over an hour.
        val hourAgo = System.currentTimeMillis() - 61 * 60_000L
        fun rejected(market: String, price: Double) = MissedOpportunityEntity(
            capturedAt = hourAgo, market = market, reason = "RISK", strategyScore = 70.0, aiScore = 50.0,
            entryPrice = price, marketHealth = 80.0, marketRegime = "SIDEWAYS", strategyVersion = 1L
        )
        // SOL is captured at its price divided by 1.05, so it is now 5 % higher and becomes
        // MISSED_WIN. ETH is captured at its price times 1.05, so it is now about 4.8 % lower and
        // becomes GOOD_REJECTION.
        repo.dao.upsertMissedOpportunity(rejected("KRW-SOL", exchange.price("KRW-SOL") / 1.05))
        repo.dao.upsertMissedOpportunity(rejected("KRW-ETH", exchange.price("KRW-ETH") * 1.05))
        repo.scanOnce()
        // Only rows with this capture time are kept, so any opportunities the pass records itself
        // are left out.
        val byMarket = repo.dao.recentMissedOpportunities().filter { it.capturedAt == hourAgo }.associate { it.market to it.status }
        assertEquals(mapOf("KRW-SOL" to "MISSED_WIN", "KRW-ETH" to "GOOD_REJECTION"), byMarket)
        val stats = repo.state.value.missedOpportunityStats!!
        assertEquals(1 to 1, stats.missedWin to stats.goodRejection)
    }
}
