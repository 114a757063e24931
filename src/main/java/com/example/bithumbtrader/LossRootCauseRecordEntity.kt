/*
 * Persists one diagnosed trade per row, keyed by tradeId, holding the loss cause as text with
 * excursion, PnL, exit reason and nullable post-exit returns.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "loss_root_cause_records")
data class LossRootCauseRecordEntity(
    @PrimaryKey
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
