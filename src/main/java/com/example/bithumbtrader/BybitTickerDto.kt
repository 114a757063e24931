/*
 * Maps one ticker entry, keeping every field, numeric ones included, as a nullable string.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

/**
 * Prices, rates, sizes and times arrive as text, so callers must parse them and must handle null
 * or malformed values before doing any arithmetic.
 */
data class BybitTickerDto(
    @Json(name = "symbol") val symbol: String?,
    @Json(name = "lastPrice") val lastPrice: String?,
    @Json(name = "indexPrice") val indexPrice: String?,
    @Json(name = "markPrice") val markPrice: String?,
    @Json(name = "price24hPcnt") val price24hPcnt: String?,
    @Json(name = "openInterest") val openInterest: String?,
    @Json(name = "fundingRate") val fundingRate: String?,
    @Json(name = "nextFundingTime") val nextFundingTime: String?,
    @Json(name = "turnover24h") val turnover24h: String?,
    @Json(name = "basis") val basis: String?,
    @Json(name = "bid1Size") val bid1Size: String?,
    @Json(name = "ask1Size") val ask1Size: String?
)
