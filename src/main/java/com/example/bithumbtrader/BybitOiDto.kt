/*
 * Holds one open-interest sample; both the amount and its timestamp arrive as strings.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class BybitOiDto(
    @Json(name = "openInterest") val openInterest: String?,
    @Json(name = "timestamp") val timestamp: String?
)
