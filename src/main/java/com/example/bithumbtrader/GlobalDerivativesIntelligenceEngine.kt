/*
 * Scores one market's derivatives snapshot against spot context and returns a
 * GlobalDerivativesIntelligence. evaluate rejects missing, unsupported, stale or unpriced
 * snapshots. It then derives open-interest state, crowding flags and two squeeze scores, and feeds
 * them into positioning, sentiment, risk, confirmation and confidence. Null snapshot fields fall
 * back to neutral values, so absent data pulls scores toward their baselines instead of failing.
 * leadLag's timing result adds to confidence and to the reason codes.
 */
package com.example.bithumbtrader

import kotlin.math.abs

object GlobalDerivativesIntelligenceEngine {

    fun evaluate(
        snapshot: DerivativesDataSnapshot?,
        spotChangePercent: Double,
        spotSamples: List<MicroMarketSample> = emptyList(),
        derivativeHistory: List<DerivativeHistorySample> = emptyList(),
        chaseScore: Double = 0.0,
        entryTimingScore: Double = 50.0,
        microMomentum: MicroMomentumState = MicroMomentumState.UNKNOWN,
        buyPressure: Double = 0.5,
        btcLongLiquidationCascade: Boolean = false
    ): GlobalDerivativesIntelligence {
        // Any failed check returns early with only the identity and status fields set. A null
        // snapshot reports TEMP_UNAVAILABLE, UNAVAILABLE and STALE.
        if (snapshot == null ||
            snapshot.supportStatus != DerivativeSupportStatus.SUPPORTED ||
            snapshot.freshness == DerivativeFreshness.STALE ||
            snapshot.lastPrice == null
        ) {
            return GlobalDerivativesIntelligence(
                market = snapshot?.market.orEmpty(),
                supportStatus = snapshot?.supportStatus ?: DerivativeSupportStatus.TEMP_UNAVAILABLE,
                providerStatus = snapshot?.providerStatus ?: DerivativesProviderStatus.UNAVAILABLE,
                freshness = snapshot?.freshness ?: DerivativeFreshness.STALE
            )
        }
        // A missing OI or price change counts as 0.0, which lands in OI_STABLE and the neutral
        // positioning branches.
        val oiChange5m = snapshot.oiChange5m ?: 0.0
        val priceChange = snapshot.priceChangePercent ?: 0.0

        // Checked strongest first: 3.0 gives OI_RISING, 6.0 gives OI_SURGE and -2.0 gives
        // OI_FALLING. Anything strictly between -1 and 1 is OI_STABLE.
        val openInterestState = when {
            oiChange5m >= 5 -> OpenInterestState.OI_SURGE
            oiChange5m >= 1 -> OpenInterestState.OI_RISING
            oiChange5m <= -5 -> OpenInterestState.OI_COLLAPSE
            oiChange5m <= -1 -> OpenInterestState.OI_FALLING
            else -> OpenInterestState.OI_STABLE
        }

        val longRatio = snapshot.longRatio ?: 0.5
        val shortRatio = snapshot.shortRatio ?: 0.5
        // Long crowding needs rising price and OI, STRONG_POSITIVE or EXTREME funding, at least
        // 62% longs, and either fading momentum or a chase score of 65 or more. The short side
        // accepts only DECELERATING momentum.
        val crowdedLong = priceChange > 1.5 && oiChange5m > 1.0 &&
            snapshot.fundingState in setOf(FundingState.STRONG_POSITIVE, FundingState.EXTREME) &&
            longRatio >= 0.62 &&
            (microMomentum == MicroMomentumState.DECELERATING || chaseScore >= 65.0)
        val crowdedShort = priceChange < -1.5 && oiChange5m > 1.0 &&
            snapshot.fundingState in setOf(FundingState.STRONG_NEGATIVE, FundingState.EXTREME) &&
            shortRatio >= 0.62 &&
            microMomentum == MicroMomentumState.DECELERATING

        // Additive score clipped to 0..100. For example, shortRatio 0.7 adds 24, STRONG_NEGATIVE
        // funding adds 25 and a price move under 1% adds 15, giving 64, just below the 65
        // threshold used later.
        val shortSqueeze = (
            ((shortRatio - 0.5).coerceAtLeast(0.0) * 120.0) +
            (if (snapshot.fundingState in setOf(FundingState.STRONG_NEGATIVE, FundingState.EXTREME)) 25.0 else 0.0) +
            (if (abs(priceChange) < 1.0) 15.0 else 0.0) +
            (if (microMomentum == MicroMomentumState.ACCELERATING && buyPressure > 0.55) 25.0 else 0.0) +
            (if (openInterestState == OpenInterestState.OI_FALLING) 10.0 else 0.0)
        ).coerceIn(0.0, 100.0)
        // Mirror of the short score: longRatio 0.7 (24), STRONG_POSITIVE funding (25), OI up over
        // 1% (15) and DECELERATING momentum (25) give 89. Buy pressure under 0.45 would push it to
        // 99.
        val longSqueeze = (
            ((longRatio - 0.5).coerceAtLeast(0.0) * 120.0) +
            (if (snapshot.fundingState in setOf(FundingState.STRONG_POSITIVE, FundingState.EXTREME)) 25.0 else 0.0) +
            (if (oiChange5m > 1.0) 15.0 else 0.0) +
            (if (microMomentum in setOf(MicroMomentumState.DECELERATING, MicroMomentumState.REVERSING)) 25.0 else 0.0) +
            (if (buyPressure < 0.45) 10.0 else 0.0)
        ).coerceIn(0.0, 100.0)

        // Order matters: a 3-point gap wins even when both sides rise, so spot 4.0 with futures
        // 0.5 is DIVERGENCE, not SYNCHRONIZED.
        val divergence = when {
            abs(spotChangePercent - priceChange) >= 3.0 -> SpotFuturesDivergence.DIVERGENCE
            spotChangePercent > .2 && priceChange > .2 -> SpotFuturesDivergence.SYNCHRONIZED
            spotChangePercent > .2 -> SpotFuturesDivergence.SPOT_LEADING
            priceChange > .2 -> SpotFuturesDivergence.FUTURES_LEADING
            else -> SpotFuturesDivergence.NONE
        }
        val lead = leadLag(spotSamples, derivativeHistory)
        // The first match wins, so provider unavailability overrides everything, and long crowding
        // is tested before short. crowdedLong needs price above 1.5 and crowdedShort needs it
        // below -1.5, so they never both hold.
        val positioning = when {
            snapshot.providerStatus == DerivativesProviderStatus.UNAVAILABLE ->
                DerivativesPositioningState.DATA_UNAVAILABLE
            crowdedLong && longSqueeze >= 65.0 -> DerivativesPositioningState.LONG_SQUEEZE_RISK
            crowdedLong -> DerivativesPositioningState.CROWDED_LONG
            crowdedShort && shortSqueeze >= 65.0 -> DerivativesPositioningState.SHORT_SQUEEZE_POTENTIAL
            crowdedShort -> DerivativesPositioningState.CROWDED_SHORT
            priceChange > .5 && oiChange5m > .5 -> DerivativesPositioningState.EARLY_LONG_BUILDUP
            priceChange < -.5 && oiChange5m > .5 -> DerivativesPositioningState.EARLY_SHORT_BUILDUP
            priceChange > 0 -> DerivativesPositioningState.HEALTHY_LONG
            priceChange < 0 -> DerivativesPositioningState.HEALTHY_SHORT
            else -> DerivativesPositioningState.NEUTRAL
        }
        // Starts at 50 with clipped inputs. Price 2, OI 3, longs 0.6 against shorts 0.4, POSITIVE
        // funding and no squeeze give 50+4+4.5+7+3 = 68.5.
        val sentiment = (
            50.0 +
            priceChange.coerceIn(-10.0, 10.0) * 2.0 +
            oiChange5m.coerceIn(-10.0, 10.0) * 1.5 +
            (longRatio - shortRatio) * 35.0 +
            fundingStateSentiment(snapshot) +
            shortSqueeze * .12 -
            longSqueeze * .16
        ).coerceIn(0.0, 100.0)
        // Long squeeze weighs more than short squeeze. longSqueeze 89 alone gives 20+48.95 =
        // 68.95, and a divergence or a BTC cascade pushes it well past 70.
        val risk = (
            20.0 +
            longSqueeze * .55 +
            shortSqueeze * .20 +
            (if (divergence == SpotFuturesDivergence.DIVERGENCE) 20.0 else 0.0) +
            (if (snapshot.freshness == DerivativeFreshness.DEGRADED) 15.0 else 0.0) +
            (if (btcLongLiquidationCascade) 25.0 else 0.0)
        ).coerceIn(0.0, 100.0)
        // Every condition must hold at once. STRONG_POSITIVE or EXTREME funding, or a spot-futures
        // divergence, vetoes confirmation.
        val confirmation = priceChange > 0.2 && oiChange5m > 0.2 &&
            snapshot.fundingState !in setOf(FundingState.EXTREME, FundingState.STRONG_POSITIVE) &&
            microMomentum == MicroMomentumState.ACCELERATING &&
            chaseScore < 60.0 &&
            entryTimingScore >= 50.0 &&
            divergence != SpotFuturesDivergence.DIVERGENCE
        // Rewards the presence of data, not its values. All inputs present, any lead state other
        // than NO_CLEAR_LEAD (SYNCHRONIZED included) and FRESH data reach exactly 100, while the
        // base alone is 45.
        val confidence = (
            45.0 +
            (if (snapshot.oiChange5m != null) 15.0 else 0.0) +
            (if (snapshot.longRatio != null) 10.0 else 0.0) +
            (if (snapshot.fundingRate != null) 10.0 else 0.0) +
            (if (lead.state != GlobalLeadState.NO_CLEAR_LEAD) 5.0 else 0.0) +
            (if (snapshot.freshness == DerivativeFreshness.FRESH) 15.0 else 0.0)
        ).coerceIn(0.0, 100.0)
        val reasons = mutableListOf<String>()
        // The squeeze codes follow the raw scores, so LONG_SQUEEZE_RISK can appear without
        // crowding. DERIVATIVES_NEUTRAL is added only when no other code fired.
        if (crowdedLong) reasons += "CROWDED_LONG"
        if (longSqueeze >= 65.0) reasons += "LONG_SQUEEZE_RISK"
        if (shortSqueeze >= 65.0) reasons += "SHORT_SQUEEZE_POTENTIAL"
        if (confirmation) reasons += "GLOBAL_MOVE_CONFIRMED"
        if (divergence == SpotFuturesDivergence.DIVERGENCE) reasons += "SPOT_FUTURES_DIVERGENCE"
        if (lead.state == GlobalLeadState.BYBIT_LEADING) reasons += "BYBIT_LEADING"
        if (reasons.isEmpty()) reasons += "DERIVATIVES_NEUTRAL"
        return GlobalDerivativesIntelligence(
            market = snapshot.market,
            supportStatus = snapshot.supportStatus,
            providerStatus = snapshot.providerStatus,
            freshness = snapshot.freshness,
            derivativesSentiment = sentiment,
            derivativesRisk = risk,
            openInterestState = openInterestState,
            fundingState = snapshot.fundingState,
            positioningState = positioning,
            shortSqueezeScore = shortSqueeze,
            longSqueezeRisk = longSqueeze,
            spotFuturesDivergence = divergence,
            globalLeadState = lead.state,
            leadTimeMs = lead.leadMs,
            globalMoveConfirmed = confirmation,
            derivativesConfidence = confidence,
            liquidationState = snapshot.liquidationState,
            reasonCodes = reasons,
            buyPenalty = when {
                // The penalty applies only to crowded-long positioning; a longSqueeze of 89 gives
                // 31.15.
                positioning in setOf(DerivativesPositioningState.CROWDED_LONG, DerivativesPositioningState.LONG_SQUEEZE_RISK) -> longSqueeze * 0.35
                else -> 0.0
            }
        )
    }

    // Moves within 5 s of each other count as synchronized.
    fun leadLag(spot: List<MicroMarketSample>, futures: List<DerivativeHistorySample>): LeadLagResult {
        // Takes the first sample with a positive price in each list in list order, not the
        // earliest by time. An empty list, or one with no priced sample, returns LeadLagResult().
        val spotMove = spot.firstOrNull { it.price > 0 } ?: return LeadLagResult()
        val futureMove = futures.firstOrNull { it.price > 0 } ?: return LeadLagResult()
        return when {
            // The lead is the gap between the two samples: futures at 1000 and spot at 8000 give
            // BYBIT_LEADING with 7000 ms. A gap of exactly 5000 falls through to SYNCHRONIZED with
            // a lead of 0.
            futureMove.timestamp + 5000 < spotMove.time -> LeadLagResult(GlobalLeadState.BYBIT_LEADING, spotMove.time - futureMove.timestamp)
            spotMove.time + 5000 < futureMove.timestamp -> LeadLagResult(GlobalLeadState.BITHUMB_LEADING, futureMove.timestamp - spotMove.time)
            kotlin.math.abs(futureMove.timestamp - spotMove.time) <= 5000 -> LeadLagResult(GlobalLeadState.SYNCHRONIZED, 0L)
            else -> LeadLagResult()
        }
    }

    /**
     * The when has no else, so every FundingState constant needs a branch here. EXTREME takes its
     * sign from fundingRate, and a null rate scores +2.
     */
    private fun fundingStateSentiment(snapshot: DerivativesDataSnapshot): Double =
        when (snapshot.fundingState) {
        FundingState.STRONG_NEGATIVE -> -8.0
        FundingState.NEGATIVE -> -3.0
        FundingState.NEUTRAL -> 0.0
        FundingState.POSITIVE -> 3.0
        FundingState.STRONG_POSITIVE -> 7.0
        FundingState.EXTREME -> if ((snapshot.fundingRate ?: 0.0) >= 0) 2.0 else -2.0
    }
}
