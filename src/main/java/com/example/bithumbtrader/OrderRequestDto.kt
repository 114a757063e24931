/*
 * Request body for placing an order, serialized by Moshi under snake_case JSON names.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json
import java.util.UUID

/**
 * price and volume default to null; an omitted clientOrderId is a fresh random UUID string, whose
 * 36 characters all survive take(36).
 */
data class OrderRequestDto(
    @Json(name = "market") val market: String,
    @Json(name = "side") val side: String,
    @Json(name = "order_type") val orderType: String,
    @Json(name = "price") val price: String? = null,
    @Json(name = "volume") val volume: String? = null,
    @Json(name = "client_order_id") val clientOrderId: String = UUID.randomUUID().toString().take(36)
)
