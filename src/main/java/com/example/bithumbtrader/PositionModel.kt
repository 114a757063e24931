/*
 * Plain position value that carries PositionEntity's fields except updatedAt and mode, with no
 * Room annotations.
 */
package com.example.bithumbtrader

data class PositionModel(
    val market: String,
    val quantity: Double,
    val avgPrice: Double,
    val highestPrice: Double,
    val openedAt: Long
)
