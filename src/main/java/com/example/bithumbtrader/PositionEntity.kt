package com.example.bithumbtrader

/**
 * Callers that omit mode get "PAPER"; pass it explicitly for any other mode.
 */
data class PositionEntity(
    val market: String,
    val quantity: Double,
    val avgPrice: Double,
    val highestPrice: Double,
    val openedAt: Long,
    val updatedAt: Long,
    val mode: String = "PAPER"
)
