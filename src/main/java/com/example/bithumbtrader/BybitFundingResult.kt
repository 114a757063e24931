/*
 * Wraps the funding entries, which are null when the list key is absent.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class BybitFundingResult(
    @Json(name = "list") val list: List<BybitFundingDto>?
)
