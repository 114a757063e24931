/*
 * Holds the open-interest samples found under the JSON key list, possibly null.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class BybitOiResult(
    @Json(name = "list") val list: List<BybitOiDto>?
)
