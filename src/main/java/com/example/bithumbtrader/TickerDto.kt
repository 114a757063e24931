/*
 * A ticker row mapped by Moshi from snake_case JSON keys; every field except market is nullable.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class TickerDto(
    @Json(name = "market") val market: String,
    @Json(name = "trade_price") val tradePrice: Double?,
    @Json(name = "acc_trade_price_24h") val accTradePrice24h: Double?,
    @Json(name = "signed_change_rate") val signedChangeRate: Double?,
    @Json(name = "trade_volume") val tradeVolume: Double?,
    @Json(name = "timestamp") val timestamp: Long?
)
