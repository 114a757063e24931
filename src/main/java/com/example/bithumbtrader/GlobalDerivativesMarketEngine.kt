/*
 * Combines per-market intelligence into one market-wide regime. Only supported, non-stale items
 * count; event checks run first, then averages decide.
 */
package com.example.bithumbtrader

object GlobalDerivativesMarketEngine {
    fun classify(items: List<GlobalDerivativesIntelligence>): GlobalDerivativesMarketState {
        val usable = items.filter {
            it.supportStatus == DerivativeSupportStatus.SUPPORTED &&
                it.freshness != DerivativeFreshness.STALE
        }
        if (usable.isEmpty()) return GlobalDerivativesMarketState.DATA_UNAVAILABLE
        // Two or more usable markets in cascade, or two or more in either squeeze state, override
        // the averages. The cascade check runs first.
        if (usable.count { it.liquidationState == LiquidationState.LIQUIDATION_CASCADE } >= 2) {
            return GlobalDerivativesMarketState.GLOBAL_LIQUIDATION_EVENT
        }
        if (usable.count {
                it.positioningState in setOf(
                    DerivativesPositioningState.LONG_SQUEEZE_RISK,
                    DerivativesPositioningState.SHORT_SQUEEZE_POTENTIAL
                )
            } >= 2) return GlobalDerivativesMarketState.GLOBAL_SQUEEZE
        // The averages are unweighted: risks of 80 and 50 average 65, which is not RISK_OFF.
        // RISK_ON also needs an average risk under 55.
        val avgSentiment = usable.map { it.derivativesSentiment }.average()
        val avgRisk = usable.map { it.derivativesRisk }.average()
        return when {
            avgRisk >= 70.0 -> GlobalDerivativesMarketState.GLOBAL_RISK_OFF
            avgSentiment >= 62.0 && avgRisk < 55.0 -> GlobalDerivativesMarketState.GLOBAL_RISK_ON
            else -> GlobalDerivativesMarketState.GLOBAL_NEUTRAL
        }
    }
}
