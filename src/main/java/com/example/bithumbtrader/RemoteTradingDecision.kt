/*
 * Holds one trading decision decoded from a JSON payload by Moshi, with each property bound
 * through @Json to a key of the same name. The class itself checks nothing, so values arrive as
 * the payload sent them. That includes figures that disagree with each other, such as a
 * netExpectedEdge that does not equal grossExpectedEdge minus expectedExecutionCost.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

/**
 * Every property is nullable and defaults to null. With a Kotlin-aware Moshi adapter, a key
 * missing from the payload or sent as JSON null therefore decodes to null instead of failing the
 * parse. For example, an object holding only decisionId and market still yields an instance, with
 * every other field null, so each reader must handle null per field. As a data class, it compares,
 * hashes and copies by all properties, so two decisions that differ only in serverComputeMs are
 * unequal.
 */
data class RemoteTradingDecision(
    @Json(name = "decisionId") val decisionId: String? = null,
    @Json(name = "exchange") val exchange: String? = null,
    @Json(name = "positionKey") val positionKey: String? = null,
    @Json(name = "serverTimestamp") val serverTimestamp: Long? = null,
    @Json(name = "expiresAt") val expiresAt: Long? = null,
    @Json(name = "market") val market: String? = null,
    @Json(name = "decision") val decision: String? = null,

    @Json(name = "strategyScore") val strategyScore: Double? = null,

    @Json(name = "aiScore") val aiScore: Double? = null,
    @Json(name = "aiPositive") val aiPositive: Boolean? = null,
    @Json(name = "aiConfidence") val aiConfidence: Double? = null,

    @Json(name = "executionScore") val executionScore: Double? = null,
    @Json(name = "executionConfidence") val executionConfidence: Double? = null,
    @Json(name = "executionState") val executionState: String? = null,

    @Json(name = "entryTimingScore") val entryTimingScore: Double? = null,
    @Json(name = "entryTimingState") val entryTimingState: String? = null,

    @Json(name = "chaseScore") val chaseScore: Double? = null,
    @Json(name = "chaseState") val chaseState: String? = null,

    @Json(name = "shortEdge") val shortEdge: Double? = null,

    @Json(name = "signalPrice") val signalPrice: Double? = null,
    @Json(name = "signalCreatedAt") val signalCreatedAt: Long? = null,
    @Json(name = "signalExpiresAt") val signalExpiresAt: Long? = null,

    @Json(name = "reasonCodes") val reasonCodes: List<String>? = null,

    @Json(name = "modelVersion") val modelVersion: String? = null,
    @Json(name = "strategyVersion") val strategyVersion: String? = null,
    @Json(name = "apiVersion") val apiVersion: String? = null,

    @Json(name = "dataQuality") val dataQuality: String? = null,
    @Json(name = "executionDataQuality") val executionDataQuality: String? = null,

    @Json(name = "serverComputeMs") val serverComputeMs: Double? = null,

    @Json(name = "grossExpectedEdge") val grossExpectedEdge: Double? = null,
    @Json(name = "expectedExecutionCost") val expectedExecutionCost: Double? = null,
    @Json(name = "netExpectedEdge") val netExpectedEdge: Double? = null,

    @Json(name = "liquidityPassed") val liquidityPassed: Boolean? = null,
    @Json(name = "liquidityRank") val liquidityRank: Int? = null,
    @Json(name = "liquidityTotal") val liquidityTotal: Int? = null,
    @Json(name = "liquidityPercentile") val liquidityPercentile: Double? = null,

    @Json(name = "expectedGrossProfitKrw") val expectedGrossProfitKrw: Double? = null,
    @Json(name = "expectedRoundTripCostKrw") val expectedRoundTripCostKrw: Double? = null,
    @Json(name = "expectedRoundTripCostPercent") val expectedRoundTripCostPercent: Double? = null,
    @Json(name = "expectedNetProfitKrw") val expectedNetProfitKrw: Double? = null,
    @Json(name = "expectedNetProfitPercent") val expectedNetProfitPercent: Double? = null,
    @Json(name = "costToGrossProfitRatio") val costToGrossProfitRatio: Double? = null,
    @Json(name = "costCoverageMultiple") val costCoverageMultiple: Double? = null,
    @Json(name = "breakEvenPrice") val breakEvenPrice: Double? = null
)
