/*
 * Reply to an order request, mapped by Moshi from snake_case JSON keys; every field is nullable.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class OrderResponseDto(
    @Json(name = "order_id") val orderId: String?,
    @Json(name = "market") val market: String?,
    @Json(name = "side") val side: String?,
    @Json(name = "order_type") val orderType: String?,
    @Json(name = "created_at") val createdAt: String?
)
