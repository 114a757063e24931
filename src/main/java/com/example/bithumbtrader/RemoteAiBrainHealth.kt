/*
 * Holds a health report decoded from JSON with Moshi, each property bound to the key named in its
 * @Json annotation. Every property is nullable and defaults to null, so a key absent from the
 * payload can leave its property null; readers must handle null for each one. Three properties
 * hold nested RemoteWsHealth values.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class RemoteAiBrainHealth(
    @Json(name = "service") val service: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "serverTime") val serverTime: Long? = null,
    @Json(name = "uptimeMs") val uptimeMs: Long? = null,
    @Json(name = "modelVersion") val modelVersion: String? = null,
    @Json(name = "strategyVersion") val strategyVersion: String? = null,
    @Json(name = "apiVersion") val apiVersion: String? = null,
    @Json(name = "lastDecisionAt") val lastDecisionAt: Long? = null,
    @Json(name = "marketCount") val marketCount: Int? = null,
    @Json(name = "microBufferReadyMarkets") val microBufferReadyMarkets: Int? = null,
    @Json(name = "executionDataReadyMarketCount") val executionDataReadyMarketCount: Int? = null,
    @Json(name = "learningStatus") val learningStatus: String? = null,
    @Json(name = "decisionTtlMs") val decisionTtlMs: Long? = null,
    @Json(name = "lastComputeMs") val lastComputeMs: Double? = null,
    @Json(name = "bithumbWs") val bithumbWs: RemoteWsHealth? = null,
    @Json(name = "upbitWs") val upbitWs: RemoteWsHealth? = null,
    @Json(name = "bybitWs") val bybitWs: RemoteWsHealth? = null,
    @Json(name = "bithumbStatus") val bithumbStatus: String? = null,
    @Json(name = "upbitStatus") val upbitStatus: String? = null
)
