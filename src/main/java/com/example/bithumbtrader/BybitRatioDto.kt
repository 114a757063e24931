/*
 * Holds one buy/sell account-ratio sample; the ratios and timestamp arrive as strings.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class BybitRatioDto(
    @Json(name = "symbol") val symbol: String?,
    @Json(name = "buyRatio") val buyRatio: String?,
    @Json(name = "sellRatio") val sellRatio: String?,
    @Json(name = "timestamp") val timestamp: String?
)
