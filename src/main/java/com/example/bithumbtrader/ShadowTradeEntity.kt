/*
 * Room table row for one trade record: strategy, market, side, amount, quantity, price, profit
 * rate, holding minutes, reason and regime.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The id defaults to a random UUID string, so each row gets its own key unless a caller supplies
 * one; regime falls back to "UNKNOWN".
 */
@Entity(tableName = "shadow_trades")
data class ShadowTradeEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val strategy: String, val time: Long, val market: String, val side: String,
    val amount: Double, val quantity: Double, val price: Double,
    val pnlRate: Double, val holdingMinutes: Long, val reason: String,
    val regime: String = "UNKNOWN",
)
