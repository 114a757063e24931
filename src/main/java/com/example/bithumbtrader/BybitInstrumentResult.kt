/*
 * Wraps the instrument array found under the JSON key list, which may be absent.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class BybitInstrumentResult(
    @Json(name = "list") val list: List<BybitInstrumentDto>?
)
