/*
 * Moshi mapping of an order-chance JSON reply that maps snake_case keys onto camelCase fields.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

/**
 * Fees stay as strings, and every field is nullable.
 */
data class OrderChanceDto(
    @Json(name = "bid_fee") val bidFee: String?,
    @Json(name = "ask_fee") val askFee: String?,
    @Json(name = "market") val market: ChanceMarketDto?,
    @Json(name = "bid_account") val bidAccount: AccountDto?,
    @Json(name = "ask_account") val askAccount: AccountDto?,
)
