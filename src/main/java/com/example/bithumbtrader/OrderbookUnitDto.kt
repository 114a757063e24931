/*
 * One orderbook level for Moshi; @Json maps snake_case keys onto fields that are all nullable.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class OrderbookUnitDto(
    @Json(name = "ask_price") val askPrice: Double?,
    @Json(name = "bid_price") val bidPrice: Double?,
    @Json(name = "ask_size") val askSize: Double?,
    @Json(name = "bid_size") val bidSize: Double?,
)
