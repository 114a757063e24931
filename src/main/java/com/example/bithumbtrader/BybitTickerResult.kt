/*
 * Wraps the JSON "list" array of tickers, and the list itself may be null.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class BybitTickerResult(
    @Json(name = "list") val list: List<BybitTickerDto>?
)
