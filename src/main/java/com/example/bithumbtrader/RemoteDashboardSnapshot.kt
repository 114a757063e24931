/*
 * Holds one parsed dashboard response from the server, with Moshi mapping each JSON key to the
 * property marked by its @Json name. Every property is nullable and defaults to null, so a key
 * missing from the payload leaves null rather than failing the parse. Health, learning, candidate,
 * paper-state and trade data stay in their own nested types.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

/**
 * Callers must treat null and an empty list as distinct for candidates and recentTrades, because
 * an absent key gives null.
 */
data class RemoteDashboardSnapshot(
    @Json(name = "exchange") val exchange: String? = null,
    @Json(name = "serverTimestamp") val serverTimestamp: Long? = null,
    @Json(name = "serverHealth") val serverHealth: String? = null,
    @Json(name = "health") val health: RemoteAiBrainHealth? = null,
    @Json(name = "marketCount") val marketCount: Int? = null,
    @Json(name = "marketRegime") val marketRegime: String? = null,
    @Json(name = "marketHealth") val marketHealth: Double? = null,
    @Json(name = "fastScanCount") val fastScanCount: Int? = null,
    @Json(name = "deepScanCount") val deepScanCount: Int? = null,
    @Json(name = "microBufferReadyMarkets") val microBufferReadyMarkets: Int? = null,
    @Json(name = "modelVersion") val modelVersion: String? = null,
    @Json(name = "strategyVersion") val strategyVersion: String? = null,
    @Json(name = "apiVersion") val apiVersion: String? = null,
    @Json(name = "learningStatus") val learningStatus: String? = null,
    @Json(name = "autonomousLearning") val autonomousLearning: RemoteAutonomousLearning? = null,
    @Json(name = "recentLearning") val recentLearning: RemoteRecentLearning? = null,
    @Json(name = "candidates") val candidates: List<RemoteDashboardCandidate>? = null,
    @Json(name = "serverComputeMs") val serverComputeMs: Double? = null,
    @Json(name = "paper") val paper: RemotePaperState? = null,
    @Json(name = "recentTrades") val recentTrades: List<RemotePaperTrade>? = null,
    @Json(name = "tradeCount") val tradeCount: Int? = null
)
