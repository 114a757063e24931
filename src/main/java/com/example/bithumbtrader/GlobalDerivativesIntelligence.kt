/*
 * Holds one snapshot of derivatives readings for a market: sentiment and risk scores,
 * open-interest, funding, positioning, squeeze, lead and liquidation states, confidence, reason
 * codes and a buy penalty. Left at their defaults, the fields give a no-data reading, with a
 * DATA_UNAVAILABLE reason code.
 */
package com.example.bithumbtrader

/**
 * Only supportStatus, providerStatus and freshness lack defaults, so every construction must pass
 * them; leadTimeMs stays null unless set.
 */
data class GlobalDerivativesIntelligence(
    val market: String = "",
    val supportStatus: DerivativeSupportStatus,
    val providerStatus: DerivativesProviderStatus,
    val freshness: DerivativeFreshness,
    val derivativesSentiment: Double = 50.0,
    val derivativesRisk: Double = 50.0,
    val openInterestState: OpenInterestState = OpenInterestState.UNKNOWN,
    val fundingState: FundingState = FundingState.NEUTRAL,
    val positioningState: DerivativesPositioningState = DerivativesPositioningState.DATA_UNAVAILABLE,
    val shortSqueezeScore: Double = 0.0,
    val longSqueezeRisk: Double = 0.0,
    val spotFuturesDivergence: SpotFuturesDivergence = SpotFuturesDivergence.NONE,
    val globalLeadState: GlobalLeadState = GlobalLeadState.NO_CLEAR_LEAD,
    val leadTimeMs: Long? = null,
    val globalMoveConfirmed: Boolean = false,
    val derivativesConfidence: Double = 0.0,
    val liquidationState: LiquidationState = LiquidationState.UNAVAILABLE,
    val reasonCodes: List<String> = listOf("DATA_UNAVAILABLE"),
    val buyPenalty: Double = 0.0
)
