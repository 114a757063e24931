/*
 * Holds one funding entry. The rate and timestamp arrive as strings, so numeric use needs parsing.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class BybitFundingDto(
    @Json(name = "symbol") val symbol: String?,
    @Json(name = "fundingRate") val fundingRate: String?,
    @Json(name = "fundingRateTimestamp") val fundingRateTimestamp: String?
)
