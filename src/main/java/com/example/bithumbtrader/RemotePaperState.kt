/*
 * Holds one account snapshot as JSON-mapped data for Moshi, binding each property to a key of the
 * same name through @Json. The three nested lists carry position, trade and loss-cause records.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

/**
 * Every property is nullable and defaults to null, so a key absent from the JSON leaves that field
 * null instead of supplying a value. Callers must null-check each field, including the lists and
 * the Boolean flags, before use. Amounts and rates are Double, counts are Int, and updatedAt and
 * lastTickAt are Long.
 */
data class RemotePaperState(
    @Json(name = "exchange") val exchange: String? = null,
    @Json(name = "paperAuto") val paperAuto: Boolean? = null,
    @Json(name = "cash") val cash: Double? = null,
    @Json(name = "initialCash") val initialCash: Double? = null,
    @Json(name = "coinValue") val coinValue: Double? = null,
    @Json(name = "totalValue") val totalValue: Double? = null,
    @Json(name = "realizedPnl") val realizedPnl: Double? = null,
    @Json(name = "unrealizedPnl") val unrealizedPnl: Double? = null,
    @Json(name = "totalPnl") val totalPnl: Double? = null,
    @Json(name = "totalPnlRate") val totalPnlRate: Double? = null,
    @Json(name = "drawdownPercent") val drawdownPercent: Double? = null,
    @Json(name = "drawdownKrw") val drawdownKrw: Double? = null,
    @Json(name = "positionCount") val positionCount: Int? = null,
    @Json(name = "positions") val positions: List<RemotePaperPosition>? = null,
    @Json(name = "recentTrades") val recentTrades: List<RemotePaperTrade>? = null,
    @Json(name = "tradeCount") val tradeCount: Int? = null,
    @Json(name = "newBuyPaused") val newBuyPaused: Boolean? = null,
    @Json(name = "paperBuyResumeMode") val paperBuyResumeMode: String? = null,
    @Json(name = "paperBuyBlockReason") val paperBuyBlockReason: String? = null,
    @Json(name = "pauseReason") val pauseReason: String? = null,
    @Json(name = "topLossCauses") val topLossCauses: List<RemoteTopLossCause>? = null,
    @Json(name = "updatedAt") val updatedAt: Long? = null,
    @Json(name = "lastTickAt") val lastTickAt: Long? = null,
    @Json(name = "tickCount") val tickCount: Int? = null,
    @Json(name = "sourceOfTruth") val sourceOfTruth: String? = null,
    @Json(name = "androidIndependent") val androidIndependent: Boolean? = null
)
