/*
 * Moshi-mapped recent learning record; all ten fields are nullable Strings defaulting to null, so
 * any key absent from the JSON leaves that property null.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

/**
 * Explicit wire keys keep the JSON names fixed if properties are renamed.
 */
data class RemoteRecentLearning(
    @Json(name = "problem") val problem: String? = null,
    @Json(name = "hypothesis") val hypothesis: String? = null,
    @Json(name = "candidate") val candidate: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "promotionDecision") val promotionDecision: String? = null,
    @Json(name = "learningCycleId") val learningCycleId: String? = null,
    @Json(name = "badge") val badge: String? = null,
    @Json(name = "dataBadge") val dataBadge: String? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "productionEvidence") val productionEvidence: String? = null
)
