package com.example.bithumbtrader

import com.squareup.moshi.Json

/**
 * Every field is nullable with a default, so Moshi accepts payloads missing any key. The manual
 * fallback sets absent or blank values, and a non-positive time, to null.
 */
data class RemotePaperTrade(
    @Json(name = "id") val id: String? = null,
    @Json(name = "exchange") val exchange: String? = null,
    @Json(name = "positionKey") val positionKey: String? = null,
    @Json(name = "time") val time: Long? = null,
    @Json(name = "market") val market: String? = null,
    @Json(name = "side") val side: String? = null,
    @Json(name = "amount") val amount: Double? = null,
    @Json(name = "quantity") val quantity: Double? = null,
    @Json(name = "avgPrice") val avgPrice: Double? = null,
    @Json(name = "fee") val fee: Double? = null,
    @Json(name = "realizedPnl") val realizedPnl: Double? = null,
    @Json(name = "pnlRate") val pnlRate: Double? = null,
    @Json(name = "reason") val reason: String? = null,
    @Json(name = "decisionId") val decisionId: String? = null
)
