/*
 * Immutable summary of losses over a trade window; when no cause is given, topCause is NONE with
 * zero KRW.
 */
package com.example.bithumbtrader

data class PaperLossWindowStats(
    val tradeLimit: Int,
    val closedRoundTrips: Int,
    val netPnlKrw: Double,
    val feesKrw: Double,
    val stopLossTotalLossKrw: Double,
    val topCause: PrimaryLossCause = PrimaryLossCause.NONE,
    val topCauseKrw: Double = 0.0,
)
