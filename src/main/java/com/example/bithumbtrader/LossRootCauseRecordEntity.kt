package com.example.bithumbtrader

/**
 * summarize groups and counts by the exact rootCause string.
 */
data class LossRootCauseRecordEntity(
    val tradeId: String,
    val market: String,
    val exitTime: Long,
    val rootCause: String,
    val stopQuality: String,
    val trailingQuality: String,
    val mfePercent: Double,
    val maePercent: Double,
    val pnlRate: Double,
    val exitReason: String,
    val postExit30mReturn: Double? = null,
    val postExit60mReturn: Double? = null
)
