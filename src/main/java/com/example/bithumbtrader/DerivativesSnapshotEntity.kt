/*
 * Holds one stored derivatives snapshot for a market as a Room table row, covering prices, open
 * interest changes, funding, long/short ratios, basis and liquidation figures; nullable numbers
 * let a row be saved when a value is absent.
 */
package com.example.bithumbtrader

import androidx.room.Entity

/**
 * The key pair allows one row per market per timestamp, so a repeat pair conflicts on insert.
 */
@Entity(tableName = "derivatives_snapshots", primaryKeys = ["market", "timestamp"])
data class DerivativesSnapshotEntity(
    val market: String,
    val symbol: String?,
    val supportStatus: String,
    val providerStatus: String,
    val freshness: String,
    val timestamp: Long,
    val ageMs: Long,
    val markPrice: Double?,
    val indexPrice: Double?,
    val lastPrice: Double?,
    val openInterest: Double?,
    val oiChange1m: Double?,
    val oiChange5m: Double?,
    val oiChange15m: Double?,
    val oiChange1h: Double?,
    val fundingRate: Double?,
    val nextFundingTime: Long?,
    val fundingChange: Double?,
    val fundingPercentile: Double?,
    val fundingState: String,
    val longRatio: Double?,
    val shortRatio: Double?,
    val derivativesVolume: Double?,
    val priceChangePercent: Double?,
    val basis: Double?,
    val premium: Double?,
    val longLiquidationIntensity: Double?,
    val shortLiquidationIntensity: Double?,
    val liquidationAcceleration: Double?,
    val liquidationState: String,
)
