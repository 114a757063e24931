/*
 * Top-level paper-trades payload; every field is nullable so either parser may leave it unset.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class RemotePaperTradesResponse(
    @Json(name = "trades") val trades: List<RemotePaperTrade>? = null,
    @Json(name = "serverTimestamp") val serverTimestamp: Long? = null,
    @Json(name = "exchange") val exchange: String? = null
)
