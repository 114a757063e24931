/*
 * Holds one ticker frame as Moshi decodes it from JSON. Every field is nullable, so a missing key
 * leaves null instead of failing the decode.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class BithumbWebSocketTickerMessage(
    @Json(name = "code") val code: String?,
    @Json(name = "trade_price") val tradePrice: Double?,
    @Json(name = "acc_trade_price_24h") val accTradePrice24h: Double?,
    @Json(name = "signed_change_rate") val signedChangeRate: Double?,
    @Json(name = "trade_volume") val tradeVolume: Double?,
    @Json(name = "timestamp") val timestamp: Long?
)
