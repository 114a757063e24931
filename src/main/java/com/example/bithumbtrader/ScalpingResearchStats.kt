package com.example.bithumbtrader

/**
 * Every field defaults to zero, INSUFFICIENT_SAMPLE or SHADOW, so a no-argument instance means no
 * signals recorded yet; all fields are val, so updates need a new instance, e.g. copy().
 */
data class ScalpingResearchStats(
    val totalSignals: Int = 0,
    val entered: Int = 0,
    val rejected: Int = 0,
    val waited: Int = 0,
    val goodEntry: Int = 0,
    val falseEntry: Int = 0,
    val goodReject: Int = 0,
    val falseReject: Int = 0,
    val averageExecutionScore: Double = 0.0,
    val averageConfidence: Double = 0.0,
    val shortNetEdgeAverage: Double = 0.0,
    val calibration: String = "INSUFFICIENT_SAMPLE",
    val modelVersion: String = "SCALP_EXEC_v1",
    val modelStatus: ScalpingModelStatus = ScalpingModelStatus.SHADOW,
    val shadowTrades: Int = 0,
    val shadowWinRate: Double = 0.0,
    val shadowProfitFactor: Double = 0.0,
    val shadowExpectancy: Double = 0.0,
    val shadowMdd: Double = 0.0,
    val shadowNetReturn: Double = 0.0,
    val shadowFees: Double = 0.0,
    val shadowSlippage: Double = 0.0
)
