package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * One executed trade. Each new instance gets a fresh random UUID unless an id is passed, and mode
 * is "PAPER" unless given. amount is the KRW value of the fill, avgPrice the fill price and
 * pnlRate the realized PnL in percent.
 */
@Entity(tableName = "trades")
data class TradeEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val time: Long,
    val market: String,
    val side: String,
    val amount: Double,
    val quantity: Double,
    val avgPrice: Double,
    val fee: Double,
    val realizedPnl: Double,
    val pnlRate: Double,
    val reason: String,
    val mode: String = "PAPER"
)
