/*
 * Room entity for the positions table, keyed by market, so each market has at most one row; mode
 * defaults to "PAPER".
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "positions")
data class PositionEntity(
    @PrimaryKey
    val market: String,
    val quantity: Double,
    val avgPrice: Double,
    val highestPrice: Double,
    val openedAt: Long,
    val updatedAt: Long,
    val mode: String = "PAPER"
)
