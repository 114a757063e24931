/*
 * Holds one market's derivatives readings as an immutable value, together with its support,
 * provider and freshness status, its timestamp and its age in milliseconds.
 */
package com.example.bithumbtrader

/**
 * Market, symbol (which may be null), support status, provider status, freshness, timestamp and
 * ageMs must always be given. Every numeric metric defaults to null, meaning absent, while funding
 * state defaults to NEUTRAL and liquidation state to UNAVAILABLE.
 */
data class DerivativesDataSnapshot(
    val market: String,
    val symbol: String?,
    val supportStatus: DerivativeSupportStatus,
    val providerStatus: DerivativesProviderStatus,
    val freshness: DerivativeFreshness,
    val timestamp: Long,
    val ageMs: Long,
    val markPrice: Double? = null,
    val indexPrice: Double? = null,
    val lastPrice: Double? = null,
    val openInterest: Double? = null,
    val oiChange1m: Double? = null,
    val oiChange5m: Double? = null,
    val oiChange15m: Double? = null,
    val oiChange1h: Double? = null,
    val fundingRate: Double? = null,
    val nextFundingTime: Long? = null,
    val fundingChange: Double? = null,
    val fundingPercentile: Double? = null,
    val fundingState: FundingState = FundingState.NEUTRAL,
    val longRatio: Double? = null,
    val shortRatio: Double? = null,
    val derivativesVolume: Double? = null,
    val priceChangePercent: Double? = null,
    val basis: Double? = null,
    val premium: Double? = null,
    val longLiquidationIntensity: Double? = null,
    val shortLiquidationIntensity: Double? = null,
    val liquidationAcceleration: Double? = null,
    val liquidationState: LiquidationState = LiquidationState.UNAVAILABLE
)
