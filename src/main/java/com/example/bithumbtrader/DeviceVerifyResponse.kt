/*
 * Moshi maps each JSON key named in @Json onto a nullable field that defaults to null when no
 * value is supplied.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class DeviceVerifyResponse(
    @Json(name = "accepted") val accepted: Boolean? = null,
    @Json(name = "receivedAt") val receivedAt: Long? = null,
    @Json(name = "event") val event: String? = null,
    @Json(name = "decision") val decision: String? = null
)
