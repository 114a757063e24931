/*
 * Checks that settings changed through MainViewModel are adjusted into range, saved, and read back
 * by a fresh repository. It also checks how the loss locks, the kill switch and the paper reset
 * behave on the next scan pass. The local exchange serves a climbing SOL market and a flat ETH
 * market, and setUp clears the tables, redirects Endpoints and opens the gates. View-model actions
 * run on the main looper, so tests wait in idleUntil for a log line before asserting. restart
 * waits for the saved settings before building a second repository on the same database. The last
 * test calls RiskManager and PaperRiskEngine directly, without running a pass.
 */
package com.example.bithumbtrader

import android.os.Looper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.test.core.app.ApplicationProvider
import com.example.bithumbtrader.stubs.DeviceKeyStore
import com.example.bithumbtrader.stubs.ExchangeStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsRiskTest {
    private val app get() = ApplicationProvider.getApplicationContext<TraderApp>()
    // SOL climbs and clears the gates; ETH is the market a position is held in.
    private val exchange = ExchangeStandIn(
        listOf(
            ExchangeStandIn.Market("KRW-SOL", "솔라나", 250_000.0, drift = 0.002, tradeValue24h = 30_000_000_000.0),
            ExchangeStandIn.Market("KRW-ETH", "이더리움", 4_800_000.0, tradeValue24h = 30_000_000_000.0)
        )
    )
    /**
     * Every repository built by restart is kept here so that tearDown stops its market stream too.
     */
    private val restarted = mutableListOf<TradingRepository>()

    @Before
    fun setUp() {
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
        Endpoints.override = exchange.start()
        DeviceKeyStore.install()
        app.repository.openGates()
    }

    @After
    fun tearDown() {
        (restarted + app.repository).forEach { it.stopMarketStream() }
        exchange.close()
        Endpoints.override = null
    }

    /** Runs the view model's coroutines (on the main looper) until [done] holds. */
    private fun idleUntil(done: () -> Boolean) {
        // Polls for up to 10 seconds and drains the main looper on each round; the final
        // assertTrue fails the test on timeout.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    /** A new repository on the same database, as after the app's process restarts, once the saves are in. */
    private fun restart(expected: TradingSettings): TradingRepository {
        val deadline = System.currentTimeMillis() + 10_000
        // Builds throwaway repositories until one loads settings equal to expected. It gives up
        // after 10 seconds and returns a new repository anyway.
        while (System.currentTimeMillis() < deadline && TradingRepository(app, app.database.dao()).settings != expected) Thread.sleep(20)
        return TradingRepository(app, app.database.dao()).also { restarted += it }
    }

    /**
     * Reads ids with raw SQL through the open helper rather than the DAO, so every order row
     * counts whatever its mode.
     */
    private fun orderIds(): List<String> = app.database.openHelper.readableDatabase.query("SELECT clientOrderId FROM orders").use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
    }

    /**
     * True once any state log line contains the text; used as an idleUntil condition.
     */
    private fun logged(text: String) = app.repository.state.value.logs.any { it.contains(text) }

    @Test
    fun everySettingsControlIsValidatedSavedThereAfterARestartAndReadByTheNextScan() = runBlocking {
        val vm = MainViewModel(app)
        vm.setAutoResumeAfterBoot(true)
        // Out-of-range inputs must come out as the listed values: a seed of -1 becomes 100,000, a
        // threshold of 150 becomes 100, 99 losses becomes 50, a 0 cooldown becomes 1, a floor of
        // -5 becomes 0, a percentile of 2 becomes 1, 500 minutes becomes 180, and 5,000 becomes 24
        // × 60.
        vm.updatePaperInitialKrw(-1.0)
        vm.updateScoreThreshold(150.0)
        vm.updateMaxConsecutiveLosses(99)
        vm.setDynamicAllocation(false)
        vm.updateCrashCooldownMinutes(0)
        vm.updateLiquidityFloor(-5.0)
        vm.updateLiquidityPercentile(2.0)
        vm.setDynamicLiquidity(false)
        vm.setRegimeStrategySetsEnabled(true)
        vm.setRegimeStrategySetsPaperApply(false)
        vm.setRemoteLearningEnabled(true)
        vm.updateLocalShadowIntervalMinutes(500)
        vm.updateStopLossCooldown(0)
        vm.updateTrailingCooldown(5_000)
        vm.setTestMode(true)
        // Read right after the calls, and the asserts show the repository already holds the
        // adjusted values.
        val expected = app.repository.settings
        assertEquals(
            listOf(100_000.0, 100.0, 50, 1, 0.0, 1.0, 180, 1, 24 * 60),
            with(expected) {
                listOf(paperInitialKrw, scoreThreshold, maxConsecutiveLosses, crashCooldownMinutes, min24hTradePrice,
                    liquidityPercentileThreshold, localShadowIntervalMinutes, stopLossCooldownMinutes, trailingStopCooldownMinutes)
            }
        )
        assertEquals(
            listOf(true, false, false, true, false, true, true),
            with(expected) {
                listOf(autoResumeAfterBoot, dynamicAllocationEnabled, dynamicLiquidityEnabled, regimeStrategySetsEnabled,
                    regimeStrategySetsPaperApplyEnabled, remoteLearningEnabled, testMode)
            }
        )

        // The fresh repository must load exactly these settings.
        val repo = restart(expected)
        assertEquals(expected, repo.settings)
        assertTrue(repo.state.value.testMode)
        // No score can clear a threshold of 100, so the pass buys nothing and every top signal
        // fails with a reason ending in "< 100)".
        repo.scanOnce()
        assertTrue(repo.dao.tradesByMode("PAPER").isEmpty())
        assertTrue(repo.state.value.topSignals.isNotEmpty())
        assertTrue(repo.state.value.topSignals.all { it.failureReason.startsWith("점수 부족") && it.failureReason.endsWith("< 100)") })
    }

    @Test
    fun resetPaperAccountClearsOnlyPaperRowsAndTheNextPassAfterARestartAgrees() = runBlocking {
        val dao = app.database.dao()
        val now = System.currentTimeMillis()
        // Builds the same buy row in either mode.
        fun trade(market: String, mode: String) = TradeEntity(time = now, market = market, side = "BUY", amount = 50_000.0, quantity = 0.01,
            avgPrice = 4_990_000.0, fee = 125.0, realizedPnl = 0.0, pnlRate = 0.0, reason = "test", mode = mode)
        dao.upsertTrade(trade("KRW-ETH", "PAPER"))
        dao.upsertTrade(trade("KRW-BTC", "LIVE"))
        // One order, one position and one trade in each mode; only the paper rows should be
        // removed.
        dao.upsertOrder(OrderEntity("paper-1", null, "KRW-ETH", "BUY", 50_000.0, 0.01, "FILLED", now))
        dao.upsertOrder(OrderEntity("live-1", "x", "KRW-BTC", "BUY", 50_000.0, 0.0, "WAITING", now, mode = "LIVE"))
        dao.upsertPosition(PositionEntity("KRW-ETH", 0.01, 4_990_000.0, 4_990_000.0, now, now))
        dao.upsertPosition(PositionEntity("KRW-BTC", 0.001, 95_000_000.0, 95_000_000.0, now, now, mode = "LIVE"))
        // Today began at the old seed.
        dao.upsertDaily(DailyPerformanceEntity(SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(Date(now)), 100_000.0, 98_000.0, 0.0, 2.0))

        val vm = MainViewModel(app)
        vm.resetPaperAccount(1_000_000.0)
        // Waits for the reset's log line, which carries the new seed.
        idleUntil { logged("PAPER 계좌 초기화: 1000000 KRW") }
        // Joining both modes' results proves the paper rows are gone and the live row remains.
        assertEquals(listOf("LIVE"), dao.tradesByMode("LIVE").map { it.mode } + dao.tradesByMode("PAPER").map { it.mode })
        assertEquals(listOf("live-1"), orderIds())
        assertEquals(listOf("KRW-BTC"), dao.currentPositions("LIVE").map { it.market } + dao.currentPositions("PAPER").map { it.market })
        with(app.repository.state.value) {
            assertEquals(listOf(1_000_000.0, 1_000_000.0, 0.0, 0.0, 0.0), listOf(totalValue, krwBalance, coinValue, todayPnl, cumulativePnl))
            assertEquals(0, holdingCount)
        }

        val repo = restart(app.repository.settings)
        repo.updateSettings(repo.settings.copy(scoreThreshold = 100.0)) // nothing bought: the pass only values the account
        repo.scanOnce()
        with(repo.state.value) {
            assertEquals(listOf(1_000_000.0, 1_000_000.0, 0.0, 0.0, 0.0), listOf(totalValue, krwBalance, coinValue, todayPnl, cumulativePnl))
            assertFalse(dailyLossLocked)
        }
    }

    @Test
    fun aLoweredLossLimitLocksAtTheNextPassAndTheResetClearsStreakAndLock() = runBlocking {
        val repo = app.repository
        // A streak of 3 is already in state before the limit is lowered to match it.
        repo._state.update { it.copy(consecutiveLossCount = 3) }
        val vm = MainViewModel(app)
        // A limit equal to the current streak locks at the next pass.
        vm.updateMaxConsecutiveLosses(3)
        repo.scanOnce()
        assertEquals(3 to true, repo.state.value.consecutiveLossCount to repo.state.value.consecutiveLossLocked)
        // In PAPER the streak also scales the next orders and raises the bar (PaperRiskEngine).
        assertEquals(PaperRiskState.PAPER_CAUTION to 0.7, repo.state.value.paperRisk?.let { it.state to it.positionSizeMultiplier })

        // The reset clears both the count and the lock, and it logs when it is done.
        vm.resetConsecutiveLossLock()
        idleUntil { logged("연속 손실 잠금 해제") }
        assertEquals(0 to false, repo.state.value.consecutiveLossCount to repo.state.value.consecutiveLossLocked)
    }

    @Test
    fun whileTheKillSwitchIsOnAStopLossStillSellsAndItsResetLetsTheNextBuyThrough() = runBlocking {
        val repo = app.repository
        val dao = app.database.dao()
        val now = System.currentTimeMillis()
        // The ETH entry is 5% above market, so the held position is at a loss.
        val entry = exchange.price("KRW-ETH") * 1.05
        dao.upsertPosition(PositionEntity("KRW-ETH", 0.01, entry, entry, now, now))
        dao.upsertTrade(TradeEntity(time = now, market = "KRW-ETH", side = "BUY", amount = 0.01 * entry / 0.9975, quantity = 0.01,
            avgPrice = entry, fee = 0.01 * entry / 0.9975 * 0.0025, realizedPnl = 0.0, pnlRate = 0.0, reason = "test"))
        val vm = MainViewModel(app)
        vm.engageKillSwitch("수동 정지")
        idleUntil { logged("KILL SWITCH ON: 수동 정지") }
        assertEquals(true to "수동 정지", repo.state.value.killSwitchEngaged to repo.state.value.killSwitchReason)

        repo.scanOnce()
        // Sorted so the check does not depend on row order: the seeded buy plus the stop-loss
        // sell.
        assertEquals(listOf("BUY", "SELL"), dao.tradesByMode("PAPER").map { it.side }.sorted())
        assertEquals("STOP LOSS", dao.latestSellTrade("KRW-ETH")?.reason)
        // Selling still works while the switch is engaged; only SOL's buy is refused, with the
        // kill-switch reason.
        assertEquals("킬 스위치 발동 중", repo.state.value.topSignals.single { it.market == "KRW-SOL" }.failureReason)

        vm.resetKillSwitch()
        idleUntil { logged("KILL SWITCH OFF") }
        // The reason clears to null along with the switch.
        assertEquals(false to null, repo.state.value.killSwitchEngaged to repo.state.value.killSwitchReason)
        repo.scanOnce()
        assertEquals("KRW-SOL", dao.latestBuyTrade("KRW-SOL")?.market)
    }

    /** A state every other check of canBuy lets through, so only the locks decide. */
    private fun openState(mode: TradeMode) = DashboardState(
        mode = mode, lastTickerAt = System.currentTimeMillis(), apiStatus = ConnectionStatus.CONNECTED,
        totalValue = 1_000_000.0, krwBalance = 1_000_000.0
    )

    @Test
    fun theLossLocksRefuseLiveBuysOnlyWhilePaperScalesInstead() {
        // The limits are 3 losses in a row or -5% on the day.
        val settings = TradingSettings(maxConsecutiveLosses = 3, dailyMaxLossPercent = -5.0)
        val risk = RiskManager()
        val signal = StrategySignalModel(market = "KRW-SOL", score = 90.0, reason = "test")
        val book = OrderbookModel(market = "KRW-SOL", askPrice = 1_000.0, bidPrice = 999.0, askSize = 10.0, bidSize = 10.0, timestamp = 0L)
        // Every call uses the same signal and a 999/1,000 book, so only the state's mode and locks
        // change the result.
        fun canBuy(state: DashboardState) = risk.canBuy(settings, state, signal, book, false, false, 100_000.0)

        // The lock applies at the limit, not before it: 2 stays open, while 3 and 4 are locked.
        assertEquals(listOf(false, true, true), listOf(2, 3, 4).map { risk.consecutiveLossLocked(settings, it) })
        assertFalse(risk.consecutiveLossLocked(settings.copy(maxConsecutiveLosses = 0), 50)) // a limit of 0 is off
        // From 1,000,000, a value of 951,000 is -4.9% and stays open; 950,000 is exactly -5% and
        // locks; a gain never locks.
        assertEquals(listOf(false, true, false), listOf(951_000.0, 950_000.0, 2_000_000.0).map { risk.dailyLossLocked(settings, 1_000_000.0, it) })

        val live = openState(TradeMode.LIVE)
        assertEquals(true to "OK", canBuy(live))
        assertEquals(false to "연속 손실 한도 도달 (LIVE 차단)", canBuy(live.copy(consecutiveLossLocked = true)))
        assertEquals(false to "일일 손실 한도 도달 (LIVE 차단)", canBuy(live.copy(dailyLossLocked = true)))
        // PAPER ignores both locks at the buy check.
        assertEquals(true to "OK", canBuy(openState(TradeMode.PAPER).copy(consecutiveLossLocked = true, dailyLossLocked = true)))

        // PAPER sizes down and raises the bar with the streak, and never stops trading.
        val stats = PerformanceStats()
        val health = MarketHealthScore()
        val regime = MarketRegimeSnapshot()
        // Streaks of 0, 3, 5 and 8, each with the daily-loss flag set; each step shrinks the size
        // and raises the threshold.
        val scaled = listOf(0, 3, 5, 8).map { PaperRiskEngine.evaluate(TradeMode.PAPER, it, true, stats, health, regime) }
        assertEquals(listOf(1.0, 0.7, 0.3, 0.1), scaled.map { it.positionSizeMultiplier })
        assertEquals(listOf(0.0, 2.0, 5.0, 10.0), scaled.map { it.thresholdOffset })
        assertTrue(scaled.all { it.tradingActive && it.isDailyLossWarning })
        // A sample strong enough for recovery, in a healthy market, takes one step off.
        val recovering = PaperRiskEngine.evaluate(TradeMode.PAPER, 5, false, stats.copy(expectedReturnPercent = 0.5, winRate = 0.6),
            health.copy(level = MarketHealthLevel.HEALTHY), regime)
        assertEquals(PaperRiskState.PAPER_CAUTION, recovering.state)
        // LIVE leaves sizing alone; its daily lock stops trading.
        val liveRisk = PaperRiskEngine.evaluate(TradeMode.LIVE, 8, true, stats, health, regime)
        // A streak of 8 with the daily-loss flag keeps the size at 1.0 but stops trading.
        assertEquals(1.0 to false, liveRisk.positionSizeMultiplier to liveRisk.tradingActive)
    }
}
