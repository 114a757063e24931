/*
 * Robolectric tests run TradingRepository's market data, ticker WebSocket and derivatives refresh
 * against an ExchangeStandIn, along with BithumbExecutionEngine's private orders. Each test starts
 * with every table cleared and Endpoints.override set to what exchange.start returns. Afterwards
 * the market stream is stopped, the override cleared and the exchange closed, in that order. The
 * exchange moves prices, so price checks use tolerances.
 */
package com.example.bithumbtrader

import androidx.test.core.app.ApplicationProvider
import com.example.bithumbtrader.stubs.ExchangeStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarketDataTest {
    private val app get() = ApplicationProvider.getApplicationContext<TraderApp>()
    private val exchange = ExchangeStandIn()

    @Before
    fun start() {
        // Runs on Dispatchers.IO, off the main thread.
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
        Endpoints.override = exchange.start()
    }

    @After
    fun stop() {
        app.repository.stopMarketStream()
        Endpoints.override = null
        exchange.close()
    }

    @Test
    fun marketDataReadsMarketsTickersCandlesAndOrderbook() = runBlocking {
        val data = app.repository.marketData
        val markets = data.loadKrwMarkets().map { it.market }
        // The list comparison also checks that markets come back in DEFAULT_MARKETS order.
        assertEquals(ExchangeStandIn.DEFAULT_MARKETS.map { it.code }, markets)
        val btc = data.ticker(markets).single { it.market == "KRW-BTC" }
        assertEquals(exchange.price("KRW-BTC"), btc.tradePrice, 1e-6)
        val candles = data.candles("KRW-BTC", 5)
        // A request with unit 5 must return 120 candles, oldest first, and the newest close must
        // equal the current trade price.
        assertEquals(120, candles.size)
        assertEquals(candles.sortedBy { it.timestamp }, candles)
        assertEquals(btc.tradePrice, candles.last().close, 1e-6)
        val book = data.orderbook(listOf("KRW-BTC")).single()
        // The best bid and ask must straddle the trade price.
        assertTrue(book.bidPrice < btc.tradePrice && btc.tradePrice < book.askPrice)
    }

    @Test
    fun webSocketDeliversAMovedPrice() = runBlocking {
        val repo = app.repository
        repo.tickers(listOf("KRW-ETH")) // REST answers until the socket has spoken
        exchange.setPrice("KRW-ETH", 9_000_000.0)
        val live = withTimeout(10_000) {
            var t: TickerModel? = null
            // Polls every 50 ms until tickerStream reports ETH at 8,900,000 or more, about 1 %
            // under the 9,000,000 set above. withTimeout fails the test after 10 s.
            while (t == null || t.tradePrice < 8_900_000.0) { delay(50); t = repo.tickerStream.latest(listOf("KRW-ETH"), 5_000)["KRW-ETH"] }
            t
        }
        // The tolerance is 1 % of the live price, because the exchange price can move between the
        // push and this read.
        assertEquals(exchange.price("KRW-ETH"), live.tradePrice, live.tradePrice * 0.01)
        assertEquals(ConnectionStatus.CONNECTED, repo.tickerStream.status.value)
        repo.stopMarketStream()
        // stopMarketStream sets the status to DISCONNECTED before it returns.
        assertEquals(ConnectionStatus.DISCONNECTED, repo.tickerStream.status.value)
    }

    @Test
    fun derivativesComeFromBybitWithLiquidations() = runBlocking {
        val repo = app.repository
        repo.refreshDerivatives(listOf("KRW-BTC"))
        val btc = repo.derivativesSnapshots.getValue("KRW-BTC")
        assertEquals(DerivativesProviderStatus.CONNECTED, btc.providerStatus)
        assertTrue(btc.oiChange5m!! > 0.0) // the stand-in's open interest grows with BTC's drift
        // refreshDerivatives also stores each snapshot in the dao.
        assertEquals(listOf("KRW-BTC"), app.database.dao().recentDerivativesSnapshots().map { it.market })

        exchange.setPrice("KRW-ETH", exchange.price("KRW-ETH") * 0.8) // a fall liquidates longs ("Buy")
        // The stream and provider are built directly here, outside the repository, and the stream
        // is stopped by the test itself.
        val stream = BybitLiquidationStream(ApiFactory.wsClient())
        val provider = BybitDerivativesDataProvider(BybitApiFactory.publicApi(), liquidationStream = stream)
        provider.subscribeLiquidations(listOf("KRW-ETH"))
        // Liquidations are keyed by the Bybit symbol, so KRW-ETH is looked up as ETHUSDT.
        withTimeout(10_000) { while (stream.recent("ETHUSDT").isEmpty()) delay(50) }
        val eth = provider.snapshot("KRW-ETH")
        assertEquals(LiquidationState.LONG_LIQUIDATION, eth.liquidationState)
        stream.stop()
    }

    @Test
    fun privateCallsNeedTheRightSecret() = runBlocking {
        exchange.setKeys("access", "secret", krw = 100_000.0)
        val dao = app.database.dao()
        // A JWT signed with the wrong secret must make buy fail and leave the KRW balance
        // untouched.
        val refused = runCatching {
            BithumbExecutionEngine(ApiFactory.privateApi(), BithumbJwt("access", "wrong"), dao).buy("KRW-BTC", 10_000.0, 0.0, "test")
        }
        assertTrue(refused.isFailure)
        assertEquals(100_000.0, exchange.balance("KRW"), 0.0)
        val order = BithumbExecutionEngine(ApiFactory.privateApi(), BithumbJwt("access", "secret"), dao).buy("KRW-BTC", 10_000.0, 0.0, "test")
        assertEquals("WAITING", order.state)
        // A waiting order holds 10,000 plus FEE times 10,000 out of the 100,000 KRW balance.
        assertEquals(100_000.0 - 10_000.0 * (1 + ExchangeStandIn.FEE), exchange.balance("KRW"), 1e-6)
    }
}
