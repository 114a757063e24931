/*
 * Stores one regime change as a Room row with its confidence, health score and nullable return
 * columns.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Rows get a random UUID key unless an id is passed in, and the returns and evaluatedAt default to
 * null.
 */
@Entity(tableName = "regime_transitions")
data class RegimeTransitionEntity(
    @PrimaryKey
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
