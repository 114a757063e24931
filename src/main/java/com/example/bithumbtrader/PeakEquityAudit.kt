/*
 * Holds one peak-equity record with the peak, its time, source, validity and error cause, the
 * ledger and override peaks, and the return and drawdown figures.
 */
package com.example.bithumbtrader

data class PeakEquityAudit(
    val peakEquity: Double = 0.0,
    val peakTimestamp: Long = 0L,
    val peakValid: Boolean = true,
    val peakSource: String = "LEDGER",
    val peakErrorCause: String = "",
    val ledgerPeakEquity: Double = 0.0,
    val overridePeakEquity: Double? = null,
    val returnFromInitialPercent: Double = 0.0,
    val drawdownFromPeakPercent: Double = 0.0,
    val peakToCurrentLossKrw: Double = 0.0
)
