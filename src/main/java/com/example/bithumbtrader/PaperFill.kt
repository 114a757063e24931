/*
 * Immutable value holding one paper fill's amounts; it computes and validates nothing.
 */
package com.example.bithumbtrader

data class PaperFill(
    val quantity: Double,
    val grossAmount: Double,
    val fee: Double,
    val executionPrice: Double,
)
