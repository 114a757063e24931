/*
 * Wraps the JSON "list" array of ratio entries, which may be absent.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class BybitRatioResult(
    @Json(name = "list") val list: List<BybitRatioDto>?
)
