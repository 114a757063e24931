package com.example.bithumbtrader

import java.util.UUID

/**
 * Omitting id yields a fresh random UUID; returns and evaluatedAt stay null unless supplied.
 */
data class RegimeTransitionEntity(
    val id: String = UUID.randomUUID().toString(),
    val fromRegime: String,
    val toRegime: String,
    val time: Long,
    val confidence: Double,
    val healthScore: Double,
    val return5m: Double? = null,
    val return15m: Double? = null,
    val return30m: Double? = null,
    val return60m: Double? = null,
    val return180m: Double? = null,
    val evaluatedAt: Long? = null
)
