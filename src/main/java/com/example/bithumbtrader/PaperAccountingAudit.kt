/*
 * Read-only snapshot of paper-account accounting results: equity parts, PnL variants,
 * reconciliation sums, mismatch flags and fee totals.
 */
package com.example.bithumbtrader

/**
 * Difference, status and attribution fields default to zero and "OK", so callers may omit them;
 * every other field must be passed.
 */
data class PaperAccountingAudit(
    val initialCapital: Double,
    val cash: Double,
    val positionValue: Double,
    val currentEquity: Double,
    val realizedPnl: Double,
    val unrealizedPnl: Double,
    val economicRealizedPnl: Double,
    val initPlusPnl: Double,
    val initPlusEconomicPnl: Double,
    val cashPlusPositions: Double,
    val mismatchKrw: Double,
    val economicMismatchKrw: Double,
    val accountingMismatch: Boolean,
    val accountingDifferenceKrw: Double = 0.0,
    val accountingStatus: String = "OK",
    val attributionGapKrw: Double = 0.0,
    val attributionStatus: String = "OK",
    val buyFeesInWindow: Double,
    val sellFeesInWindow: Double,
    val note: String,
)
