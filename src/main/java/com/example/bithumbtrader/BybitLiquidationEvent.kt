/*
 * Maps one liquidation event from single-letter JSON keys; size and price stay strings, time is a
 * Long.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class BybitLiquidationEvent(
    @Json(name = "T") val time: Long?,
    @Json(name = "S") val side: String?,
    @Json(name = "v") val size: String?,
    @Json(name = "p") val price: String?
)
