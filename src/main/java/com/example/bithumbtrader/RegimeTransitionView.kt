/*
 * Regime-change record holding only labels, time and confidence, with no returns.
 */
package com.example.bithumbtrader

data class RegimeTransitionView(
    val from: String,
    val to: String,
    val time: Long,
    val confidence: Double
)
