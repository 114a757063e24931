/*
 * Maps a market entry whose JSON keys are bound explicitly through Moshi. Every field is nullable,
 * so any of them may be missing.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class ChanceMarketDto(
    @Json(name = "id") val id: String?,
    @Json(name = "state") val state: String?,
    @Json(name = "bid") val bid: ConstraintDto?,
    @Json(name = "ask") val ask: ConstraintDto?,
    @Json(name = "bid_types") val bidTypes: List<String>?,
    @Json(name = "ask_types") val askTypes: List<String>?
)
