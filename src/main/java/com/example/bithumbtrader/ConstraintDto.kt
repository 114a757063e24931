/*
 * Moshi model for a currency's price unit and minimum total, all as nullable strings.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class ConstraintDto(
    @Json(name = "currency") val currency: String?,
    @Json(name = "price_unit") val priceUnit: String?,
    @Json(name = "min_total") val minTotal: String?
)
