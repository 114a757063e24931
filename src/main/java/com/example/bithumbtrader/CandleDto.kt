/*
 * Moshi maps each snake_case JSON candle key onto a nullable property, so a missing or null key
 * becomes null instead of failing the parse.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class CandleDto(
    @Json(name = "market") val market: String?,
    @Json(name = "candle_date_time_utc") val timeUtc: String?,
    @Json(name = "trade_price") val tradePrice: Double?,
    @Json(name = "high_price") val highPrice: Double?,
    @Json(name = "low_price") val lowPrice: Double?,
    @Json(name = "candle_acc_trade_volume") val volume: Double?,
    @Json(name = "timestamp") val timestamp: Long?
)
