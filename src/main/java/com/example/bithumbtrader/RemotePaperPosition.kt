/*
 * Holds one position record mapped from JSON by Moshi, with its market, quantity, prices,
 * timestamps and profit figures; every field is nullable and defaults to null, so absent keys
 * decode as null.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class RemotePaperPosition(
    @Json(name = "exchange") val exchange: String? = null,
    @Json(name = "positionKey") val positionKey: String? = null,
    @Json(name = "market") val market: String? = null,
    @Json(name = "quantity") val quantity: Double? = null,
    @Json(name = "avgPrice") val avgPrice: Double? = null,
    @Json(name = "highestPrice") val highestPrice: Double? = null,
    @Json(name = "openedAt") val openedAt: Long? = null,
    @Json(name = "updatedAt") val updatedAt: Long? = null,
    @Json(name = "markPrice") val markPrice: Double? = null,
    @Json(name = "unrealizedPnl") val unrealizedPnl: Double? = null,
    @Json(name = "pnlRate") val pnlRate: Double? = null
)
