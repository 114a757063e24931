/*
 * Carries one net-profit decision: an allow flag, a reason code and text, and the expected gross,
 * cost, net, break-even and required-profit figures behind it.
 */
package com.example.bithumbtrader

/**
 * As a data class, it gets equals, hashCode, toString and copy built from all fourteen constructor
 * properties.
 */
data class NetProfitAfterCostDecision(
    val allowed: Boolean,
    val reasonCode: String,
    val reason: String,
    val expectedGrossProfitKrw: Double,
    val expectedGrossMovePercent: Double,
    val expectedRoundTripCostKrw: Double,
    val expectedRoundTripCostPercent: Double,
    val expectedNetProfitKrw: Double,
    val expectedNetProfitPercent: Double,
    val costToGrossProfitRatio: Double,
    val costCoverageMultiple: Double,
    val breakEvenPrice: Double,
    val requiredNetProfitKrw: Double,
    val cost: RoundTripCostBreakdown,
)
