/*
 * Parsed reply with an accepted flag and paper state; missing keys stay null.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class RemotePaperAutoResponse(
    @Json(name = "accepted") val accepted: Boolean? = null,
    @Json(name = "paper") val paper: RemotePaperState? = null
)
