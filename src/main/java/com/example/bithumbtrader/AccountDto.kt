/*
 * Moshi-mapped account balance row, with every field kept as a nullable, unparsed string.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class AccountDto(
    @Json(name = "currency") val currency: String?,
    @Json(name = "balance") val balance: String?,
    @Json(name = "locked") val locked: String?,
    @Json(name = "avg_buy_price") val avgBuyPrice: String?,
)
