/*
 * Builds a DerivativesSnapshotEntity from a snapshot by passing its fields in order and storing
 * each enum status as its name string. The argument order must match the entity's constructor
 * parameters.
 */
package com.example.bithumbtrader

fun DerivativesDataSnapshot.toEntity() = DerivativesSnapshotEntity(
    market, symbol, supportStatus.name, providerStatus.name, freshness.name,
    timestamp, ageMs, markPrice, indexPrice, lastPrice, openInterest,
    oiChange1m, oiChange5m, oiChange15m, oiChange1h, fundingRate,
    nextFundingTime, fundingChange, fundingPercentile, fundingState.name,
    longRatio, shortRatio, derivativesVolume, priceChangePercent, basis,
    premium, longLiquidationIntensity, shortLiquidationIntensity,
    liquidationAcceleration, liquidationState.name
)
