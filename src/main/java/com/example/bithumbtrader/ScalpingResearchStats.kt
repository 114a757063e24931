/*
 * Immutable snapshot of scalping research counts, averages, calibration and model labels, and
 * shadow-trading results, whose defaults give an empty record of zeros with status
 * INSUFFICIENT_SAMPLE and SHADOW.
 */
package com.example.bithumbtrader

/**
 * As a data class it offers copy(), so one field can change while the rest carry over, and
 * equality that compares every field.
 */
data class ScalpingResearchStats(
    val totalScalpingCandidates: Int = 0,
    val enteredTrades: Int = 0,
    val rejectedEntries: Int = 0,
    val waitedEntries: Int = 0,
    val goodEntry: Int = 0,
    val falseEntry: Int = 0,
    val goodReject: Int = 0,
    val falseReject: Int = 0,
    val averageExecutionScore: Double = 0.0,
    val averageConfidence: Double = 0.0,
    val averageShortNetEdge: Double = 0.0,
    val calibrationStatus: String = "INSUFFICIENT_SAMPLE",
    val modelVersion: String = "SCALP_EXEC_v1",
    val modelStatus: ScalpingModelStatus = ScalpingModelStatus.SHADOW,
    val shadowTradeCount: Int = 0,
    val shadowWinRate: Double = 0.0,
    val shadowProfitFactor: Double = 0.0,
    val shadowExpectancy: Double = 0.0,
    val shadowMaxDrawdown: Double = 0.0,
    val shadowReturnPercent: Double = 0.0,
    val shadowFees: Double = 0.0,
    val shadowSlippage: Double = 0.0
)
