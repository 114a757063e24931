package com.example.bithumbtrader

/**
 * exchangeOrderId may be null, and mode is "PAPER" unless given.
 */
data class OrderEntity(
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
