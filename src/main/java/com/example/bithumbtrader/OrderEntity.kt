/*
 * Persists one order per row of the Room table orders, keyed by clientOrderId.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * exchangeOrderId may be null, and mode defaults to PAPER when not given.
 */
@Entity(tableName = "orders")
data class OrderEntity(
    @PrimaryKey
    val clientOrderId: String,
    val exchangeOrderId: String?,
    val market: String,
    val side: String,
    val amount: Double,
    val quantity: Double,
    val state: String,
    val updatedAt: Long,
    val mode: String = "PAPER"
)
