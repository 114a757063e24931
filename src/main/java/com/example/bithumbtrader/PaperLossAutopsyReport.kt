/*
 * Holds the results of a paper-trading loss analysis as one immutable value: trade counts, profit
 * and loss totals in KRW, loss amounts per cause, ratios, equity figures, and nested audits and
 * lists for windows, equity curve and per-trade breakdowns.
 */
package com.example.bithumbtrader

/**
 * Every property has a default, so a no-argument instance is an empty report with zero counts,
 * empty lists, protectionHint "NORMAL" and sampleTooSmall true. The default accounting audit gets
 * twelve zero amounts, a false flag and zero window fees. Callers can fill only the computed
 * fields with named arguments or copy().
 */
data class PaperLossAutopsyReport(
    val exchange: String = "BITHUMB", val windowTradeCount: Int = 0, val closedRoundTrips: Int = 0,
    val winCount: Int = 0, val lossCount: Int = 0, val grossProfitKrw: Double = 0.0, val grossLossKrw: Double = 0.0,
    val netProfitKrw: Double = 0.0, val netLossKrw: Double = 0.0, val feesKrw: Double = 0.0, val estimatedSlippageKrw: Double = 0.0,
    val stopLossCount: Int = 0, val stopLossTotalLossKrw: Double = 0.0, val trailingCount: Int = 0, val trailingTotalLossKrw: Double = 0.0,
    val takeProfitCount: Int = 0, val reentryChainLossKrw: Double = 0.0, val reentryChainCount: Int = 0,
    val feeDragLossCount: Int = 0, val feeDragLossKrw: Double = 0.0, val lateEntryLossKrw: Double = 0.0,
    val badSignalLossKrw: Double = 0.0, val badTimingLossKrw: Double = 0.0, val overtradingAlert: Boolean = false,
    val avgHoldingSeconds: Double = 0.0, val tradesPerHour: Double = 0.0, val drawdownPercent: Double = 0.0,
    val peakEquity: Double = 0.0, val currentEquity: Double = 0.0, val netExpectancyKrw: Double = 0.0,
    val profitFactor: Double = 0.0, val accounting: PaperAccountingAudit = PaperAccountingAudit(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, false, buyFeesInWindow = 0.0, sellFeesInWindow = 0.0, note = ""),
    val topCauses: List<LossCauseBucket> = emptyList(), val contributingFactors: List<LossCauseBucket> = emptyList(),
    val primaryAttributedLossSum: Double = 0.0, val windows: List<PaperLossWindowStats> = emptyList(),
    val equityCurve: List<PaperEquityPoint> = emptyList(), val breakdowns: List<TradeLossBreakdown> = emptyList(),
    val peakAudit: PeakEquityAudit = PeakEquityAudit(), val protectionHint: String = "NORMAL", val sampleTooSmall: Boolean = true
)
