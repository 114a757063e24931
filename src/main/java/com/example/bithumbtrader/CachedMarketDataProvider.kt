/*
 * Wraps another MarketDataProvider with a shared cache and a rate limiter. Each request is
 * answered from the cache where possible, and only the uncached part goes to the delegate, after a
 * rate-limit acquire keyed by endpoint. Fresh results are written back into the cache.
 */
package com.example.bithumbtrader

class CachedMarketDataProvider(
    private val delegate: MarketDataProvider,
    val cache: MarketDataSharedCache = MarketDataSharedCache(),
    private val rateLimiter: CentralApiRateLimiter = CentralApiRateLimiter()
) : MarketDataProvider {
    override suspend fun loadKrwMarkets(): List<MarketModel> = cache.marketList() ?: delegate.loadKrwMarkets().also(cache::putMarketList)

    override suspend fun ticker(markets: List<String>): List<TickerModel> {
        // Example: for [A, B, C] with only A cached, the delegate gets [B, C]. Cached entries come
        // first in the result, so the order can differ from the input.
        val cached = markets.mapNotNull(cache::ticker).associateBy { it.market }
        val missing = markets.filterNot { it in cached }
        // When nothing is missing, both the limiter acquire and the delegate call are skipped.
        val fresh = if (missing.isEmpty()) emptyList() else {
            rateLimiter.acquire("ticker")
            delegate.ticker(missing).onEach(cache::putTicker)
        }
        return (cached.values + fresh).distinctBy { it.market }
    }

    override suspend fun orderbook(markets: List<String>): List<OrderbookModel> {
        val cached = markets.mapNotNull(cache::orderbook).associateBy { it.market }
        val missing = markets.filterNot { it in cached }
        val fresh = if (missing.isEmpty()) emptyList() else {
            rateLimiter.acquire("orderbook")
            delegate.orderbook(missing).onEach(cache::putOrderbook)
        }
        return (cached.values + fresh).distinctBy { it.market }
    }

    override suspend fun candles(market: String, unit: Int): List<CandleModel> = cache.candle(market, unit) ?: run {
        rateLimiter.acquire("candle-$unit")
        delegate.candles(market, unit).also { cache.putCandle(market, unit, it) }
    }

    fun optimizationStats(): Triple<Int, Long, Double> {
        val metrics = cache.metrics().values
        val hits = metrics.sumOf { it.hits }
        val misses = metrics.sumOf { it.misses }
        // Zero lookups give 0.0 instead of dividing by zero; 3 hits and 1 miss give 0.75.
        val hitRate = if (hits + misses == 0) 0.0 else hits.toDouble() / (hits + misses)
        return Triple(rateLimiter.totalCalls(), rateLimiter.totalWaitMs(), hitRate)
    }
}
