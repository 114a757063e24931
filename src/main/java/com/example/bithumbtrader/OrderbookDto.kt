/*
 * Moshi-mapped orderbook response: a market name, an optional timestamp and optional units.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class OrderbookDto(
    @Json(name = "market") val market: String,
    @Json(name = "timestamp") val timestamp: Long?,
    @Json(name = "orderbook_units") val units: List<OrderbookUnitDto>?
)
