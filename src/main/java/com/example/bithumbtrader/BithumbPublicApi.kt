/*
 * Declares the unauthenticated market-data calls for the market list, tickers, minute candles and
 * order book. Each call returns a Retrofit Response wrapping a list of DTOs, and the markets
 * parameter is a single query string.
 */
package com.example.bithumbtrader

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface BithumbPublicApi {

    @GET("/v1/market/all")
    suspend fun markets(
        @Query("isDetails") details: Boolean = true
    ): Response<List<MarketDto>>

    @GET("/v1/ticker")
    suspend fun ticker(
        @Query("markets") markets: String
    ): Response<List<TickerDto>>

    /**
     * unit fills the path segment, so for example 5 requests /v1/candles/minutes/5; count defaults
     * to 120 candles.
     */
    @GET("/v1/candles/minutes/{unit}")
    suspend fun minuteCandles(
        @Path("unit") unit: Int,
        @Query("market") market: String,
        @Query("count") count: Int = 120
    ): Response<List<CandleDto>>

    @GET("/v1/orderbook")
    suspend fun orderbook(
        @Query("markets") markets: String
    ): Response<List<OrderbookDto>>
}
