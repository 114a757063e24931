/*
 * Declares Retrofit suspend calls for Bybit's public v5 market endpoints. Each call returns a raw
 * Response, so callers check the HTTP status and body themselves. Every call defaults category to
 * linear, so usually only the symbol is passed.
 */
package com.example.bithumbtrader

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface BybitPublicMarketApi {
    @GET("v5/market/tickers")
    suspend fun ticker(
        @Query("category") category: String = "linear",
        @Query("symbol") symbol: String
    ): Response<BybitTickerResponse>

    /**
     * The period and limit default to 5min and 50 samples.
     */
    @GET("v5/market/account-ratio")
    suspend fun accountRatio(
        @Query("category") category: String = "linear",
        @Query("symbol") symbol: String,
        @Query("period") period: String = "5min",
        @Query("limit") limit: Int = 50
    ): Response<BybitRatioResponse>

    @GET("v5/market/funding/history")
    suspend fun funding(
        @Query("category") category: String = "linear",
        @Query("symbol") symbol: String,
        @Query("limit") limit: Int = 20
    ): Response<BybitFundingResponse>

    /**
     * The Kotlin parameter is named interval but is sent as the intervalTime query key.
     */
    @GET("v5/market/open-interest")
    suspend fun openInterest(
        @Query("category") category: String = "linear",
        @Query("symbol") symbol: String,
        @Query("intervalTime") interval: String = "5min",
        @Query("limit") limit: Int = 50
    ): Response<BybitOiResponse>

    /**
     * Requests up to 1000 instruments in one call; no cursor is sent.
     */
    @GET("v5/market/instruments-info")
    suspend fun instruments(
        @Query("category") category: String = "linear",
        @Query("limit") limit: Int = 1000
    ): Response<BybitInstrumentResponse>
}
