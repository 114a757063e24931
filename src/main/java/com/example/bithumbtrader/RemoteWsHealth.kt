/*
 * Moshi-mapped connection health snapshot of state, last message time, and message and market
 * counts, each nullable.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class RemoteWsHealth(
    @Json(name = "connectionState") val connectionState: String? = null,
    @Json(name = "lastMessageAt") val lastMessageAt: Long? = null,
    @Json(name = "messageCount") val messageCount: Long? = null,
    @Json(name = "marketCount") val marketCount: Int? = null
)
