/*
 * Room row that stores one gate decision with its market, time and signal score.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The key defaults to a random UUID string, so callers need not supply an id.
 */
@Entity(tableName = "net_edge_decisions")
data class NetEdgeDecisionEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val time: Long,
    val market: String,
    val signalScore: Double,
    val grossExpectedEdge: Double,
    val executionCost: Double,
    val netExpectedEdge: Double,
    val confidence: Double,
    val sampleCount: Int,
    val allowed: Boolean,
    val reason: String
)
