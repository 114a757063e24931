/*
 * Room entity for the portfolio_risk_snapshots table that stores a heat level as a String plus
 * exposure, cluster, worst-case loss, tail-risk, var95Percent and expectedShortfall95Percent
 * figures.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "portfolio_risk_snapshots")
data class PortfolioRiskSnapshotEntity(
    @PrimaryKey
    val time: Long,
    val heatLevel: String,
    val totalOpenRiskPercent: Double,
    val portfolioExposurePercent: Double,
    val correlatedExposurePercent: Double,
    val clusterName: String,
    val worstCaseLossPercent: Double,
    val tailRiskScore: Double,
    val var95Percent: Double,
    val expectedShortfall95Percent: Double
)
