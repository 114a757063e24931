/*
 * Moshi-mapped loss cause with its KRW amount and share of losses, all optional.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class RemoteTopLossCause(
    @Json(name = "cause") val cause: String? = null,
    @Json(name = "krw") val krw: Double? = null,
    @Json(name = "percentOfLosses") val percentOfLosses: Double? = null
)
