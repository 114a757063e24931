/*
 * Holds the latest ticker, orderbook, candle list and market list, each with its own time-to-live,
 * so callers either get a fresh value or null and must fetch again. A read counts an entry as
 * fresh when now minus storedAt is at most that kind's TTL. Expired entries are not removed; they
 * stay in place until a put overwrites them. Every read records a hit or a miss for its kind, and
 * metrics reports these counts.
 */
package com.example.bithumbtrader

import java.util.concurrent.ConcurrentHashMap

class MarketDataSharedCache(
    private val tickerTtlMs: Long = 2_000L,
    private val orderbookTtlMs: Long = 1_000L,
    private val candleTtlMs: Long = 55_000L,
    private val marketListTtlMs: Long = 600_000L
) {
    /**
     * Ticker and orderbook maps are keyed by market, so a new put for a market replaces its old
     * entry.
     */
    private val tickers = ConcurrentHashMap<String, TimedValue<TickerModel>>()
    private val orderbooks = ConcurrentHashMap<String, TimedValue<OrderbookModel>>()
    private val candles = ConcurrentHashMap<String, TimedValue<List<CandleModel>>>()
    /**
     * The market list is a single slot rather than a map, and is replaced as a whole by
     * putMarketList.
     */
    @Volatile
    private var markets: TimedValue<List<MarketModel>>? = null

    @Volatile
    private var tickerHits = 0

    @Volatile
    private var tickerMisses = 0

    @Volatile
    private var orderbookHits = 0

    @Volatile
    private var orderbookMisses = 0

    @Volatile
    private var candleHits = 0

    @Volatile
    private var candleMisses = 0

    @Volatile
    private var marketHits = 0

    @Volatile
    private var marketMisses = 0

    fun ticker(market: String, now: Long = System.currentTimeMillis()): TickerModel? {
        // With the 2,000 ms default, an entry stored at 1,000 is a hit at now 3,000 and a miss at
        // 3,001; an absent key also counts as a miss.
        return tickers[market]
            ?.takeIf { now - it.storedAt <= tickerTtlMs }
            ?.also { synchronized(this) { tickerHits++ } }
            ?.value ?: run { synchronized(this) { tickerMisses++ }; null }
    }

    fun putTicker(value: TickerModel, now: Long = System.currentTimeMillis()) {
        tickers[value.market] = TimedValue(value, now)
    }

    fun orderbook(market: String, now: Long = System.currentTimeMillis()): OrderbookModel? {
        return orderbooks[market]
            ?.takeIf { now - it.storedAt <= orderbookTtlMs }
            ?.also { synchronized(this) { orderbookHits++ } }
            ?.value ?: run { synchronized(this) { orderbookMisses++ }; null }
    }

    fun putOrderbook(value: OrderbookModel, now: Long = System.currentTimeMillis()) {
        orderbooks[value.market] = TimedValue(value, now)
    }

    fun candle(market: String, unit: Int = 5, now: Long = System.currentTimeMillis()): List<CandleModel>? {
        // The key joins unit and market, so unit 5 and market M give "5:M", and the same market at
        // another unit is a separate entry.
        return candles["$unit:$market"]
            ?.takeIf { now - it.storedAt <= candleTtlMs }
            ?.also { synchronized(this) { candleHits++ } }
            ?.value ?: run { synchronized(this) { candleMisses++ }; null }
    }

    fun putCandle(market: String, unit: Int = 5, value: List<CandleModel>, now: Long = System.currentTimeMillis()) {
        candles["$unit:$market"] = TimedValue(value, now)
    }

    fun marketList(now: Long = System.currentTimeMillis()): List<MarketModel>? {
        return markets
            ?.takeIf { now - it.storedAt <= marketListTtlMs }
            ?.also { synchronized(this) { marketHits++ } }
            ?.value ?: run { synchronized(this) { marketMisses++ }; null }
    }

    fun putMarketList(value: List<MarketModel>, now: Long = System.currentTimeMillis()) {
        markets = TimedValue(value, now)
    }

    /**
     * Builds a new map on each call; the counters are read one by one without the lock, so a hit
     * and miss pair may come from slightly different moments.
     */
    fun metrics(): Map<String, CacheMetrics> = mapOf(
        "Ticker" to CacheMetrics(tickerHits, tickerMisses),
        "Orderbook" to CacheMetrics(orderbookHits, orderbookMisses),
        "Candle" to CacheMetrics(candleHits, candleMisses),
        "Market" to CacheMetrics(marketHits, marketMisses)
    )
}
