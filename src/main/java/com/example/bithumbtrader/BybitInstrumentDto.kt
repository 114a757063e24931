/*
 * Holds one Bybit instrument entry; every field is nullable, so a missing JSON key decodes as
 * null.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class BybitInstrumentDto(
    @Json(name = "symbol") val symbol: String?,
    @Json(name = "status") val status: String?,
    @Json(name = "contractType") val contractType: String?,
    @Json(name = "quoteCoin") val quoteCoin: String?
)
