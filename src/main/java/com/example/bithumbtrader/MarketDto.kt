/*
 * Moshi maps snake_case market JSON onto these fields; only market is non-null.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class MarketDto(
    @Json(name = "market") val market: String,
    @Json(name = "korean_name") val koreanName: String?,
    @Json(name = "english_name") val englishName: String?,
    @Json(name = "market_warning") val marketWarning: String?
)
