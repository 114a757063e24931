/*
 * Suspend-based source for the KRW market list, tickers, orderbooks and candles; candles default
 * to unit 5.
 */
package com.example.bithumbtrader

interface MarketDataProvider {
    suspend fun loadKrwMarkets(): List<MarketModel>
    suspend fun ticker(markets: List<String>): List<TickerModel>
    suspend fun orderbook(markets: List<String>): List<OrderbookModel>
    suspend fun candles(market: String, unit: Int = 5): List<CandleModel>
}
