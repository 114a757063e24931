/*
 * Liquidation stream message: a topic plus its list of events, either of which may be null.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class BybitLiquidationMessage(
    @Json(name = "topic") val topic: String?,
    @Json(name = "data") val data: List<BybitLiquidationEvent>?
)
