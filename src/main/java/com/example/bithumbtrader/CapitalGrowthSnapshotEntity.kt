/*
 * Room entity that stores one capital snapshot per row in capital_growth_snapshots, with equity
 * figures, risk settings and the reason text, and with capitalState and ruinRisk kept as plain
 * strings.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The primary key is time, so no two rows can share a timestamp.
 */
@Entity(tableName = "capital_growth_snapshots")
data class CapitalGrowthSnapshotEntity(
    @PrimaryKey
    val time: Long,
    val totalEquity: Double,
    val peakEquity: Double,
    val protectedReserve: Double,
    val tradingCapital: Double,
    val capitalState: String,
    val growthConfidence: Double,
    val riskBudgetKrw: Double,
    val positionSizeMultiplier: Double,
    val reinvestmentRatio: Double,
    val drawdownFromPeakPercent: Double,
    val ruinRisk: String,
    val tradingActive: Boolean,
    val reason: String
)
