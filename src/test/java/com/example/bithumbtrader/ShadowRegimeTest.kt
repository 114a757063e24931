package com.example.bithumbtrader

import androidx.test.core.app.ApplicationProvider
import com.example.bithumbtrader.stubs.ExchangeStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShadowRegimeTest {
    /**
     * A getter, so each use asks ApplicationProvider for the running TraderApp.
     */
    private val app get() = ApplicationProvider.getApplicationContext<TraderApp>()
    // One market that climbs steadily, so its strategy score clears the base threshold the shadows trade on.
    private val exchange = ExchangeStandIn(listOf(ExchangeStandIn.Market("KRW-SOL", "솔라나", 250_000.0, drift = 0.002, tradeValue24h = 30_000_000_000.0)))

    @Before
    fun startExchange() {
        // Room rejects clearAllTables on the main thread, hence the IO dispatcher.
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
        Endpoints.override = exchange.start()
        app.repository.updateSettings(app.repository.settings.copy(remoteAiEnabled = false))
    }

    @After
    fun closeExchange() { app.repository.stopMarketStream(); exchange.close(); Endpoints.override = null }

    /**
     * Seed rows vary only in strategy, regime, pnlRate and time. Every row is a KRW-SOL SELL, and
     * the default time of 1 ms places it before anything a pass records.
     */
    private fun sell(strategy: String, regime: String, pnl: Double, time: Long = 1L) = ShadowTradeEntity(
        strategy = strategy, time = time, market = "KRW-SOL", side = "SELL", amount = 1.0, quantity = 1.0, price = 1.0,
        pnlRate = pnl, holdingMinutes = 1, reason = "seed", regime = regime
    )

    @Test
    fun passesFillTheShadowsTheRegimePerformanceTheNextPassReadsAndARecommendation() = runBlocking {
        val repo = app.repository
        // 30 losing closed trades: the recommendation's losing-period rule; 9 CURRENT shadow sells in every regime.
        repeat(30) { repo.dao.upsertTrade(TradeEntity(time = 1L, market = "KRW-SOL", side = "SELL", amount = 1_000.0, quantity = 0.01, avgPrice = 100_000.0, fee = 0.0, realizedPnl = -10.0, pnlRate = -1.0, reason = "seed")) }
        // Nine per regime, so one more CURRENT sell in the current regime brings that regime's row
        // to the 10 asserted below.
        MarketRegime.values().forEach { r -> repeat(9) { repo.dao.insertShadowTrade(sell("CURRENT", r.name, 1.0)) } }

        repo.scanOnce()
        val first = repo.state.value
        // One portfolio per ShadowStrategyType, expected in name order.
        assertEquals(ShadowStrategyType.values().map { it.name }.sorted(), first.shadowPortfolios.map { it.strategy })
        assertTrue(first.shadowPortfolios.single { it.strategy == "CURRENT" }.positionsJson.contains("KRW-SOL"))
        assertEquals(RecommendationStage.BACKTESTING, first.activeRecommendation?.stage)
        assertEquals(5.0, first.activeRecommendation!!.proposal.scoreThresholdDelta, 0.0)
        assertEquals("BACKTESTING", first.recommendationHistory.single().stage)
        // The baseline sample count equals the 30 seeded losing trades.
        assertEquals(30, first.baselinePerformance.sampleCount)

        // 15 winning AI_RECOMMENDED shadow sells after the proposal: its backtest passes, the paper trial starts.
        repeat(15) { repo.dao.insertShadowTrade(sell("AI_RECOMMENDED", "seed", 1.0, time = System.currentTimeMillis() + 1)) }
        // A 10% jump puts CURRENT's open KRW-SOL position in profit for the next pass.
        exchange.setPrice("KRW-SOL", exchange.price("KRW-SOL") * 1.10)
        delay(2_100)
        repo.scanOnce() // CURRENT takes profit: its 10th sell in this regime
        assertEquals(RecommendationStage.PAPER_TRIAL, repo.state.value.activeRecommendation?.stage)
        // Counted rather than fixed at 15, because the pass can add AI_RECOMMENDED exits of its
        // own.
        val aiSells = repo.dao.recentShadowTrades().count { it.strategy == "AI_RECOMMENDED" && it.side == "SELL" } // the 15 and its own exit
        assertEquals(aiSells, repo.dao.recentRecommendations().single().backtestSampleCount)
        val regime = repo.state.value.currentRegime.regime.name
        val row = repo.dao.regimePerformances(regime).single { it.strategy == "CURRENT" }
        // Nine seeded plus the one SHADOW_EXIT.
        assertEquals(10, row.sampleCount)
        assertTrue(repo.dao.recentShadowTrades().any { it.strategy == "CURRENT" && it.reason == "SHADOW_EXIT" && it.regime == regime })
        val exits = repo.dao.recentShadowTrades().count { it.reason == "SHADOW_EXIT" }
        // The seeded AI_RECOMMENDED rows carry regime "seed", so only the 9 CURRENT rows and the
        // exits count. With a single exit this is 10.
        assertEquals(9 + exits, repo.state.value.regimePerformance.single { it.regime == regime }.stats.sampleCount)

        repo.scanOnce()
        assertEquals("CURRENT", repo.state.value.regimeSelector!!.weights.first().strategy)
        repo.persistLearningAssetManifest()
        assertEquals(repo.dao.shadowTradeCount(), repo.state.value.learningAssetContinuity.manifest?.shadowTradeCount)
    }

    @Test
    fun aChallengerBeatingTheChampionOverItsMinimumSamplesIsPromotedOnceAndOneThatDoesNotIsNot() = runBlocking {
        val repo = app.repository
        // Equal 100,000 capital and no positions. Wins are trades / 2 by integer division, so 9
        // trades give 4 wins and 5 losses. Gross loss is 10 for all.
        fun portfolio(strategy: String, trades: Int, profit: Double) = ShadowPortfolioEntity(
            strategy, 100_000.0, 100_000.0, 100_000.0, "[]", tradeCount = trades, winCount = trades / 2, lossCount = trades - trades / 2,
            grossProfit = profit, grossLoss = 10.0
        )
        repo.dao.upsertShadowPortfolio(portfolio("CURRENT", 10, 10.0))
        repo.dao.upsertShadowPortfolio(portfolio("AGGRESSIVE", 10, 20.0))
        // CONSERVATIVE has the best profit, but its 9 trades keep it out, so AGGRESSIVE (20
        // against CURRENT's 10) is the challenger.
        repo.dao.upsertShadowPortfolio(portfolio("CONSERVATIVE", 9, 50.0)) // better, but under the minimum samples
        repeat(90) { repo.dao.insertShadowTrade(sell("AGGRESSIVE", "BULL", 1.0, time = it + 1L)) } // walk-forward passes
        repo.scanOnce()
        val promoted = repo.state.value.championChallenger!!
        assertEquals(Triple("CURRENT", "AGGRESSIVE", "PROMOTION_CANDIDATE"), Triple(promoted.champion, promoted.challenger, promoted.status))
        val row = repo.dao.recentStrategyPromotions().single()
        assertEquals("AGGRESSIVE" to true, row.challenger to row.walkForwardPassed)

        // A repeat pass while the candidate stands must not add a promotion row.
        repo.scanOnce() // still the candidate: no second row
        assertEquals(1, repo.dao.recentStrategyPromotions().size)

        // At 5, AGGRESSIVE's gross profit falls under CURRENT's 10. The status returns to TESTING
        // and the earlier row is kept.
        repo.dao.upsertShadowPortfolio(repo.dao.shadowPortfolios().single { it.strategy == "AGGRESSIVE" }.copy(grossProfit = 5.0))
        repo.scanOnce()
        assertEquals("TESTING", repo.state.value.championChallenger!!.status)
        assertEquals(1, repo.dao.recentStrategyPromotions().size)
    }

    @Test
    fun aRegimeIsJudgedOnceItsHorizonHasPassedAndNotBefore() = runBlocking {
        val repo = app.repository
        val now = System.currentTimeMillis()
        // Dividing by 1.05 makes the current price about 5% above the mark, hence the 3 to 7 range
        // checked below.
        val earlier = mapOf("KRW-SOL" to exchange.price("KRW-SOL") / 1.05)
        // At 61 minutes this BULL mark is past the 60 minute horizon. The BEAR mark at 59 minutes
        // is not.
        repo.regimePriceMarks.addLast(Triple(now - 61 * 60_000L, MarketRegimeSnapshot(MarketRegime.BULL, confidence = 0.75), earlier))
        repo.regimePriceMarks.addLast(Triple(now - 59 * 60_000L, MarketRegimeSnapshot(MarketRegime.BEAR, confidence = 0.9), earlier))
        repo.scanOnce()
        val sample = repo.dao.recentRegimeAccuracySamples().single()
        assertEquals(Triple("BULL", 60, true), Triple(sample.predictedRegime, sample.horizonMinutes, sample.correct))
        assertTrue(sample.forwardAverageReturnPercent in 3.0..7.0)
        // The 0.75 confidence falls in the 70-80 bucket, and its single correct sample gives 1.0.
        assertEquals(mapOf("70-80" to 1.0), repo.state.value.confidenceCalibration)
        assertEquals(1, repo.state.value.regimeStrategySet!!.accuracy.sampleCount)
        // Only the judged mark was removed, so the unexpired BEAR mark is now first.
        assertEquals(MarketRegime.BEAR, repo.regimePriceMarks.first().second.regime)
        assertTrue(repo.dao.recentRegimeHistory().isNotEmpty())
    }
}
